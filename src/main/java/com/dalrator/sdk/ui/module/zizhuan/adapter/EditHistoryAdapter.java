/*
 * Binds saved EditHistory drafts to swipe rows. Each row wraps the zz_edit_history_item content
 * with a delete part rightViewWidth wide, and the holder is built once per new row and kept as the
 * row's tag. Every bind resets the slide, redraws the draft and its selection mark, and rebinds
 * the delete tap to the current position.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;

import java.util.List;

/**
 * The saved ad drafts in the history popup. Each row is the draft (image, title, description,
 * link; the selected one marked) followed by a "删除" part rightViewWidth wide that a left swipe
 * shows; tapping it tells the listener the row.
 */
public class EditHistoryAdapter extends ListAdapter<EditHistory> {

	public interface IOnItemRightClickListener {
		void onRightClick(View v, int position);
	}

	private int rightViewWidth;
	private IOnItemRightClickListener listener;

	public EditHistoryAdapter(List<EditHistory> data, int rightViewWidth, IOnItemRightClickListener listener) {
		super(data);
		this.rightViewWidth = rightViewWidth;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			View content = View.inflate(parent.getContext(),
					ResourceIndexer.getResourceId("R.layout.zz_edit_history_item"), null);
			// addSwipeDelete returns the delete view; its parent, taken below as the row, is the
			// view the list shows and scrolls.
			holder.delete = addSwipeDelete(content, LinearLayout.LayoutParams.MATCH_PARENT, rightViewWidth);
			holder.img = (ImageView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_edit_his_img"));
			holder.title = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_edit_his_title"));
			holder.subTitle = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_edit_his_subtitle"));
			holder.link = (TextView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_edit_his_link"));
			holder.select = (ImageView) content.findViewById(ResourceIndexer.getResourceId("R.id.zz_edit_his_select"));
			// The tag goes on the wrapper row, because that is the view the list hands back as
			// convertView.
			convertView = (View) holder.delete.getParent();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row may still be slid open.
		convertView.scrollTo(0, 0);
		EditHistory his = data.get(position);
		// A draft without imgPath clears the image, so a recycled row does not keep the previous
		// draft's picture.
		holder.img.setImageBitmap(his.imgPath == null ? null : WebImageCache.readBitMap(his.imgPath));
		holder.title.setText(his.title);
		holder.subTitle.setText(his.subTitle);
		holder.link.setText(his.linkUrl);
		// isSelect picks the blue mark; otherwise the gray mark is shown.
		holder.select.setImageResource(ResourceIndexer.getResourceId(his.isSelect ? "R.drawable.sf_select_blue"
				: "R.drawable.sf_select_gray"));
		// The listener is set on every bind rather than once, because it captures position and a
		// recycled row shows a different position.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onRightClick(v, position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView img, select;
		TextView title, subTitle, link, delete;
	}
}
