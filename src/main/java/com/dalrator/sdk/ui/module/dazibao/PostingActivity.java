/*
 * Collects the text, an optional title and photo file paths for a new post, then hands them to
 * ForumTools.postForum with the board id and topic read from the starting Intent. Photos come from
 * a camera or gallery screen chosen in an action sheet and started for a result. onActivityResult
 * turns each result into a file path, appends it to photoPaths and adds a thumbnail, so the path
 * list and the thumbnail row keep the same order.
 */
package com.dalrator.sdk.ui.module.dazibao;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.forum.ForumTools;
import com.dalrator.sdk.tools.imagecache.WebImageCache;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes a new post: a title, the text and photos (camera or gallery), posted to the board
 * currentPostForumId under currentPostTopic. On success the screen closes with the result
 * "post_ok", which makes the board reload.
 */
public class PostingActivity extends DalratorActivity implements ActionSheet.ActionSheetListener {

	/**
	 * Falls back to ForumTools.appForumId when the Intent carries no currentPostForumId extra.
	 */
	private long forumId;
	/**
	 * Stays null when the Intent has no currentPostTopic extra, and is passed on as it is.
	 */
	private String topic;
	private EditText title;
	private EditText message;
	private LinearLayout photos;
	/**
	 * Paths in the order the photos were added. Nothing checks for repeats, so picking the same
	 * picture twice adds it twice.
	 */
	private final List<String> photoPaths = new ArrayList<String>();
	/**
	 * Thumbnail side in pixels, read once at creation. For example, a 1080-pixel-wide screen gives
	 * 216.
	 */
	private int photoSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWindow();
		forumId = mIntent.getLongExtra("currentPostForumId", ForumTools.appForumId);
		topic = mIntent.getStringExtra("currentPostTopic");
		photoSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;

		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setBackgroundColor(ThemeColors.backgroundColor);
		View titleBar = View.inflate(this, ResourceIndexer.getResourceId("R.layout.start_module_title"), null);
		titleBar.setBackgroundColor(ThemeColors.titleBackgroundColor);
		main.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppConfig.titleBarHeight));
		((TextView) titleBar.findViewById(ResourceIndexer.getResourceId("R.id.title_aylist"))).setText("发帖");
		// The title bar's title_share image is used as the back button, and it closes the screen
		// without posting.
		ImageView back = (ImageView) titleBar.findViewById(ResourceIndexer.getResourceId("R.id.title_share"));
		back.setImageResource(AppConfig.backIconResource);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right-hand title button is hidden in the shared title layout until shown here, and
		// it sends the post.
		AyButton post = (AyButton) titleBar.findViewById(ResourceIndexer.getResourceId("R.id.title_right"));
		post.setVisibility(View.VISIBLE);
		post.setText("发表");
		post.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				post();
			}
		});

		LinearLayout.LayoutParams fill = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title = new EditText(this);
		title.setHint("标题");
		title.setSingleLine();
		main.addView(title, fill);
		message = new EditText(this);
		message.setHint("说点什么...");
		message.setMinLines(5);
		message.setGravity(Gravity.TOP);
		main.addView(message, fill);
		photos = new LinearLayout(this);
		main.addView(photos, fill);
		AyButton addPhoto = new AyButton(this);
		addPhoto.setText("添加图片");
		addPhoto.setSpecialBtn(this, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		addPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sheet's other buttons come from AppConfig.photoSourceTitles, and
				// onOtherButtonClick maps their indexes to a photo source.
				ActionSheet.createBuilder(PostingActivity.this, getSupportFragmentManager())
						.setCancelButtonTitle("取消").setOtherButtonTitles(AppConfig.photoSourceTitles)
						.setCancelableOnTouchOutside(true).setListener(PostingActivity.this).show();
			}
		});
		main.addView(addPhoto, fill);
		setContentView(main);
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	/**
	 * 0 takes a photo, 1 picks one from the gallery (the order of AppConfig.photoSourceTitles).
	 */
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Any index other than 0 opens the gallery picker.
		if (index == 0)
			startActivityForResult(new Intent(this, DalratorCamera.class), DazibaoModule.RESULT_TAKE_PHOTO);
		else
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					DazibaoModule.RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled screen or a result without data adds nothing.
		if (resultCode != RESULT_OK || data == null)
			return;
		String path = null;
		// The camera returns a file path in an extra. The gallery returns a content Uri that
		// getPath turns into a path.
		if (requestCode == DazibaoModule.RESULT_TAKE_PHOTO)
			path = data.getStringExtra(DalratorCamera.camera_image_path);
		else if (requestCode == DazibaoModule.RESULT_LOAD_IMAGE && data.getData() != null)
			path = getPath(data.getData());
		// A missing path, for example a camera result without the extra, adds neither a path nor a
		// thumbnail.
		if (path == null)
			return;
		photoPaths.add(path);
		ImageView photo = new ImageView(this);
		photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
		photo.setImageBitmap(WebImageCache.readBitMap(path));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(photoSize, photoSize);
		// The margin is a tenth of photoSize by integer division, with no right margin. For
		// example, 216 gives 21 on the left, top and bottom.
		p.setMargins(photoSize / 10, photoSize / 10, 0, photoSize / 10);
		photos.addView(photo, p);
	}

	/**
	 * Looks up the file path in the MediaStore DATA column. If the cursor is null, has no row or
	 * holds a null value, it falls back to the Uri's own path. The finally block closes the cursor
	 * even when the method returns from inside the try.
	 */
	private String getPath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null)
					return cursor.getString(0);
			} finally {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	private void post() {
		// The text is trimmed, so text made only of whitespace counts as empty and is refused. The
		// title may be empty.
		String text = message.getText().toString().trim();
		if (text.length() == 0) {
			MousekeTools.showToast("请输入内容", this);
			return;
		}
		ForumTools.postForum(this, forumId, topic, title.getText().toString().trim(), text, photoPaths,
				new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String response) {
						// The caller reads posting_result == "post_ok" to decide whether to reload
						// the board.
						setResult(RESULT_OK, new Intent().putExtra("posting_result", "post_ok"));
						finish();
					}

					@Override
					public void onFailed(String response) {
						// On failure the screen stays open with its text and photos, so the user
						// can send again.
						MousekeTools.showToast("发帖失败", PostingActivity.this);
					}
				});
	}
}
