/*
 * Shows one post with its comments and a box for writing a comment. setAndStart copies the statics
 * forumMessage and currentForumId into instance fields, puts the post in as the list header, puts
 * the comment list inside a pull-to-refresh layout, adds the input bar and then loads page 1.
 * Refresh, load-more and the reload after sending all go through getComments, where currentState
 * and nextPage decide which page is read and whether the list is replaced or extended. Deleting
 * does not send a request here: it hands the post to ForumMDModule.deleteFromDetails and closes
 * the screen.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.myapp.AppNavigator;
import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.UserInfo;
import com.dalrator.sdk.beans.merchants.MerchantsImage;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.forum.beans.ForumMessage;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A post with its comments (pull to refresh, pull up for more), a box to comment on it, its star,
 * and, for one's own post, delete (the board removes it when shown again). The opener sets
 * forumMessage and currentForumId.
 */
public class ForumRatingModule extends SpotliveModule {

	public static ForumMessage forumMessage;
	public static long currentForumId;

	/**
	 * currentState is set just before each getComments call and tells it whether to reload page 1
	 * or read the next page.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int currentState = REFRESH;
	/**
	 * The page the next load-more reads; page 1 always comes from a refresh, so this starts at 2.
	 */
	private int nextPage = 2;

	private ForumMessage message;
	private long forumId;
	private final List<ForumMessage> comments = new ArrayList<ForumMessage>();
	private CommentAdapter adapter;
	private TextView star;
	private EditText input;
	/**
	 * Three below the app's base size; the title is drawn two sizes larger and the author line two
	 * sizes smaller.
	 */
	private int textSize = AppConfig.baseTextSize - 3;

	public ForumRatingModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		syncDate(false);
		super.setAndStart(transaction);
		// Copied at start so later changes to the statics do not change this screen.
		message = forumMessage;
		forumId = currentForumId;
		setTitle("评论");
		// Without a post only the title is set; no views are built and nothing is loaded.
		if (message == null)
			return;
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.personal_space"), null);
		PullableListView listView = (PullableListView) findViewById(refreshLayout,
				ResourceIndexer.getResourceId("R.id.personal_space_listview"));
		// The header is added before setAdapter, which older Android versions require.
		listView.addHeaderView(initPostView());
		adapter = new CommentAdapter();
		listView.setAdapter(adapter);
		currentLayout.addView(refreshLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout layout) {
				currentState = REFRESH;
				getComments(layout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout layout) {
				currentState = LoadMore;
				getComments(layout);
			}
		});
		// params is inherited; the bar sits below the list, which takes the remaining height
		// through its weight of 1.
		currentLayout.addView(initInputBar(), params);
		// Only the post's author gets the delete button.
		if (isMyPost())
			initDeleteBtn();
		// The first load passes null, so the pull flag sent to toViewRatingsOfForums is false and
		// finish has nothing to stop.
		getComments(null);
	}

	private View initPostView() {
		LinearLayout post = new LinearLayout(context);
		post.setOrientation(LinearLayout.VERTICAL);
		int pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
		post.setPadding(pad, pad, pad, pad);
		post.setBackgroundColor(ThemeColors.backgroundColor);
		TextView title = text(message.getTitle(), ThemeColors.textColor, textSize + 2);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		post.addView(title);
		UserInfo author = message.getCurrentUser();
		// Author name and time share one line; when there is no author only the time is shown.
		post.addView(text((author == null ? "" : author.getShowName(true) + "  ")
				+ ShopOrder.getStrTime(message.getCreated()), ThemeColors.secondaryTextColor, textSize - 2));
		post.addView(text(message.getMessage(), ThemeColors.contentTextColor, textSize));
		// Unlike the list rows, every picture is shown at full width here, each one opening the
		// big-picture view at its own index.
		if (message.getImages() != null) {
			for (int i = 0; i < message.getImages().size(); i++) {
				SpotliveImageView image = new SpotliveImageView(context);
				image.setAdjustViewBounds(true);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				MerchantsImage.showPimg(message.getImages().get(i), image);
				final int index = i;
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MousekeTools.showBigPicture(context, message.getImages(), index);
					}
				});
				post.addView(image, params);
			}
		}
		star = text("", ThemeColors.linkTextColor, textSize);
		star.setPadding(0, pad, 0, pad);
		star.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					star();
			}
		});
		post.addView(star);
		// Fills the star label now so it is correct before any tap.
		updateStar();
		return post;
	}

	private View initInputBar() {
		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(ThemeColors.toolsBackgroundColor);
		input = new EditText(context);
		input.setHint("写评论...");
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		AyButton send = new AyButton(context);
		send.setText("发送");
		send.setSpecialBtn(context, ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor,
				ThemeColors.buttonTextColor);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble())
					sendComment();
			}
		});
		bar.addView(send);
		return bar;
	}

	private void initDeleteBtn() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setText("删除");
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AyDialog.showSimpleMsg(context, "确认删除该贴吗？", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						// The post is left in ForumMDModule.deleteFromDetails and the screen is
						// closed; no delete request is sent from this class.
						ForumMDModule.deleteFromDetails = message;
						AppNavigator.closeCurrentUi();
					}
				});
			}
		});
	}

	private boolean isMyPost() {
		UserInfo me = DalratorLoginAdapter.getUserInfoFromLocal();
		// Compares the user stored on the device with the post's author; when no user is stored,
		// the post counts as not mine.
		return me != null && me.theSameUserInfo(message.getCurrentUser());
	}

	private TextView text(String value, int color, int size) {
		TextView view = new TextView(context);
		view.setText(value);
		view.setTextColor(color);
		view.setTextSize(size);
		return view;
	}

	private void updateStar() {
		star.setText((message.isiStarThis() ? "已赞 " : "赞 ") + message.getTotalStars());
	}

	private void star() {
		ForumTools.dianZanForMessage(context, message, forumId, new ForumTools.DianZanListener() {
			@Override
			public void onLocalModifyOk() {
				message.setiStarThis(true);
				message.setTotalStars(message.getTotalStars() + 1);
				updateStar();
			}

			@Override
			public void onLocalModifyCancel() {
				message.setiStarThis(false);
				// The count never drops below zero, so 0 stays 0.
				message.setTotalStars(Math.max(0, message.getTotalStars() - 1));
				updateStar();
			}
		});
	}

	private void sendComment() {
		if (LoginUiActivity.needLoginFromLoginActivity(context))
			return;
		String desc = input.getText().toString().trim();
		// Text made only of whitespace trims to empty and is refused with a toast, so no blank
		// comment is sent.
		if (desc.length() == 0) {
			MousekeTools.showToast("请输入评论内容", context);
			return;
		}
		ForumTools.rateForum(context, forumId, message.getId(), null, desc, null, new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String response) {
				input.setText("");
				MousekeTools.hideSoftInputWindow(context);
				// The post's comment count goes up at once, and page 1 is reloaded without a pull
				// so the new comment appears; the box is cleared only on success, so a failed send
				// keeps the text for another try.
				message.setNbComments(message.getNbComments() + 1);
				currentState = REFRESH;
				getComments(null);
			}

			@Override
			public void onFailed(String response) {
				MousekeTools.showToast("评论失败", context);
			}
		});
	}

	/**
	 * A refresh reads page 1 again; a load-more the next page, which advances only when it had
	 * comments.
	 */
	private void getComments(final PullToRefreshLayout layout) {
		// Copied so the reply is handled by the state of its own request even if another pull
		// changes currentState first.
		final int state = currentState;
		// After two load-mores that both returned comments, nextPage is 4 and the next load-more
		// asks for page 4; a refresh asks for page 1 and resets nextPage to 2.
		int page = state == REFRESH ? 1 : nextPage;
		ForumTools.toViewRatingsOfForums(context, forumId, message.getId(), page, layout != null,
				new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String response) {
						List<ForumMessage> list = ForumMessage.getForumMessages(response);
						if (state == REFRESH) {
							comments.clear();
							nextPage = 2;
						} else if (list.size() > 0) {
							nextPage++;
						}
						comments.addAll(list);
						adapter.notifyDataSetChanged();
						finish(layout, state, PullToRefreshLayout.SUCCEED);
					}

					@Override
					public void onFailed(String response) {
						// A failure keeps the comments already shown and only stops the pull
						// indicator.
						finish(layout, state, PullToRefreshLayout.FAIL);
					}
				});
	}

	private void finish(PullToRefreshLayout layout, int state, int result) {
		// Loads started from setAndStart and sendComment pass null because there is no pull to
		// finish.
		if (layout == null)
			return;
		if (state == REFRESH)
			layout.refreshFinish(result);
		else
			layout.loadmoreFinish(result);
	}

	/**
	 * Builds a new row on every call without reusing convertView, so these rows need no holder.
	 */
	private class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return comments.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ForumMessage comment = comments.get(position);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
			row.setPadding(pad, pad, pad, pad);
			row.setBackgroundColor(ThemeColors.itemBackgroundColor);
			// getUserInfos is checked first so getCurrentUser is not called on a comment that has
			// no user data; either way, a comment without an author shows only the time.
			UserInfo author = comment.getUserInfos() == null ? null : comment.getCurrentUser();
			row.addView(text((author == null ? "" : author.getShowName(true) + "  ")
					+ ShopOrder.getStrTime(comment.getCreated()), ThemeColors.secondaryTextColor, textSize - 2));
			row.addView(text(comment.getMessage(), ThemeColors.contentTextColor, textSize));
			return row;
		}
	}
}
