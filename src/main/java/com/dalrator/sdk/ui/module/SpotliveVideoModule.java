package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.widget.LinearLayout;

import com.dalrator.sdk.adapter.DalratorVideoPlayAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

/**
 * Plays the item's video through DalratorVideoPlayAdapter: option1 is the video's name, which
 * the video API turns into its stream; option2, when it is an http link, is played instead.
 */
public class SpotliveVideoModule extends SpotliveModule {

	private DalratorVideoPlayAdapter videoPlayAdapter;

	public SpotliveVideoModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		if (item == null) {
			showNodataLayout();
			return;
		}
		setTitle(item.getTitle());
		final FullScreenVideoView videoView = new FullScreenVideoView(context);
		currentLayout.addView(videoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The adapter shows its media controls at once, which needs the screen's window: it starts
		// once the view is in it.
		videoView.post(new Runnable() {
			@Override
			public void run() {
				videoPlayAdapter = new DalratorVideoPlayAdapter(item.getOption1() == null ? "" : item.getOption1(),
						item.getOption2(), videoView, context);
				videoPlayAdapter.play();
			}
		});
	}

	@Override
	public void watchHome() {
		if (videoPlayAdapter != null)
			videoPlayAdapter.pause();
	}

	@Override
	protected void clearChildMemery() {
		super.clearChildMemery();
		if (videoPlayAdapter != null) {
			videoPlayAdapter.stopPlayVideoThread();
			videoPlayAdapter.pause();
		}
	}
}
