/*
 * Shows one web page for the current transaction. updateList looks up the transaction's first
 * child item of type 12, builds a ProgressWebView inside the inflated container on first use, and
 * loads a URL built from that item and the screen width only when the item id changes. setAndStart
 * must run first, since it builds the pop-up, sets up the title-bar right button and inflates the
 * container that updateList fills. Depending on the current app, the right button opens a comment
 * screen, starts sharing directly, or drops down a pop-up with share and favorite rows. Favorite
 * state is re-read from FavoriteTools after each request callback and on resume.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.FavoriteTools;
import com.dalrator.sdk.tools.ayshare.ShareBody;
import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;
import com.dalrator.sdk.ui.fragment.UserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.protocole.FavoriteListener;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;
import com.dalrator.sdk.ui.view.popwindow.Function;
import com.dalrator.sdk.ui.view.popwindow.FunctionPopWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 所属父类 {@link SpotliveModule }
 * <p>
 * 该类主要功能为电子传单 所获得的数据源： {@link AyTransaction}
 * <p/>
 * 功能： ①显示电子传单； ②分享功能； ③收藏功能；
 * 
 * @see SpotliveModule
 * 
 */
public class SpotliveFlyerModule extends SpotliveModule implements UserInfoInterface, FavoriteListener {
	private LinearLayout webViewLayout; // webview的容器
	private ProgressWebView webView;
	private ProgressBar bar;
	private Item webViewItem;
	private FunctionPopWindow popWindow;
	private Function share, favorite;
	private int favoriteRes;// 收藏图片的资源id
	private int unFavoriteRes; // 未收藏图片的资源id
	/**
	 * Mirrors whether the favorite store holds this transaction; next uses it to choose between a
	 * delete request and an add request.
	 */
	private boolean currentFlyerHasBeFavorite = false;
	private List<Function> functions; // 弹窗显示的功能列表
	/**
	 * Set when a favorite request is sent and cleared only in setFavorite, so repeated taps while
	 * a request is pending are ignored.
	 */
	private boolean isFavoriteRequesting = false;

	public SpotliveFlyerModule(Context context) {
		super(context);
		// Both icon ids are resolved once here, and initPopWindow and updateFavoriteIcon swap
		// between them.
		favoriteRes = ResourceIndexer.getResourceId("R.drawable.favorite_success");
		unFavoriteRes = ResourceIndexer.getResourceId("R.drawable.favorite_flyer_icon");
		functions = new ArrayList<Function>();
	}

	public void clearChildMemery() {
		// 如果存在,把webview占用的内存都清理一遍
		super.clearChildMemery();
		MousekeTools.clearWebView(webView, webViewLayout);
	}

	@Override
	public void setAndStart(AyTransaction trashTransaction) {
		// Runs before initPopWindow, which reads transaction through checkIsFavorite.
		super.setAndStart(trashTransaction);
		// 初始化弹窗
		initPopWindow();
		if (CurrentApp.cAisKayidai()) {
			editQrcode2Rating();
		} else {
			// 设置右侧菜单按钮
			editQrcodeToPopWindow();
		}
		// 初始化主视图
		initMainlayout();
		// 设置标题
		setFlyerTitle();
		// Called last so the right button is hidden while no item is loaded, overriding the
		// VISIBLE set by either button setup above.
		updateRightPop();
	}

	/**
	 * 初始化弹窗
	 */
	private void initPopWindow() {
		popWindow = new FunctionPopWindow(context);
		share = new Function();
		share.action = ACTION_SHARE;
		share.imgRes = ResourceIndexer.getResourceId("R.drawable.shop_simple_share");
		share.name = "分享";
		// Share goes in at index 0 and favorite at index 1; the click listener maps a row position
		// straight into this list, so its order must match the pop-up rows.
		functions.add(share);
		favorite = new Function();
		if (checkIsFavorite()) {
			// 如果已经收藏过了
			favorite.imgRes = favoriteRes;
			currentFlyerHasBeFavorite = true;
		} else {
			favorite.imgRes = unFavoriteRes;
			currentFlyerHasBeFavorite = false;
		}
		favorite.action = ACTION_FAVORITE;
		favorite.name = "收藏";
		functions.add(favorite);
		popWindow.setFunctions(functions);
		popWindow.setOnPopItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Function function = functions.get(position);
				next(function);
				popWindow.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
		// Re-reads favorite state so the pop-up icon matches the store; this relies on
		// initPopWindow having created favorite and popWindow.
		updateFavoriteIcon();
	}

	@Override
	public void updateList() {
		super.updateList();
		// The item lookup runs before the title and button updates, because both read the
		// webViewItem it sets.
		showWebView();
		setFlyerTitle();
		updateRightPop();
	}

	/**
	 * 设置电子传单的标题
	 */
	private void setFlyerTitle() {
		if (webViewItem != null) {
			setTitle(webViewItem.getScreentitle());
		} else {
			setTitle("");
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (webView != null) {
			webView.onPause();
		}
	}

	private void updateRightPop() {
		if (webViewItem != null) {
			title_right_btn.setVisibility(View.VISIBLE);
		} else {
			title_right_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置右侧菜单栏
	 */
	private void editQrcodeToPopWindow() {
		// For these apps the button keeps the base class's setup, and updateRightPop still
		// controls its visibility.
		if (CurrentApp.cAisWELLFAR() || CurrentApp.cAisYipinju() || CurrentApp.cAisKayidai()) {
			return;
		}
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("·	·	·");
		title_right_btn.setTextSize(30, true);
		title_right_btn.setTextColor(ThemeColors.titleTextColor);
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// In share-only apps the click starts sharing by item id and parent id without
					// opening the pop-up.
					if (onlyShare()) {
						if (webViewItem != null) {
							SpotLiveEngine.startShareActivity(context, String.valueOf(webViewItem.getItemId()), String.valueOf(webViewItem.getParentId()));
						}
					} else {
						popWindow.showAsDropDown(title_layout);
					}
				}
			}
		});
	}

	/**
	 * 启动评论
	 */
	private void editQrcode2Rating() {
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("评论");
		title_right_btn.setTranBgBtn(context);
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					MousekeTools.displayNextUi(transaction.getTransactionId(), transaction.getParentId(), 10019, "", null, context);
				}
			}
		});
	}

	private boolean onlyShare() {
		if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsQipei()) {
			return true;
		} else
			return false;
	}

	private final int ACTION_SHARE = 0;
	private final int ACTION_FAVORITE = 1;

	/**
	 * 响应点击事件
	 * 
	 * @param function
	 *            功能
	 */
	private void next(Function function) {
		switch (function.action) {
		case ACTION_SHARE:
			if (webViewItem != null) {
				ShareBody shareBody = new ShareBody();
				shareBody.copyUrl = true;
				shareBody.shareUrl = MousekeTools.getUrl(webViewItem);
				shareBody.oldShareUrl = MousekeTools.getUrl(webViewItem);
				shareBody.badgeTitle = webViewItem.getTitle();
				shareBody.badgeDescription = webViewItem.getSubtitle();
				shareBody.imageUrl = SpotliveBitmap.webImageCache.getUrlWithItemId(webViewItem
						.getItemId());
				SpotLiveEngine.startShareActivity(context, shareBody);
			}
			break;
		case ACTION_FAVORITE:
			if (webViewItem != null) {
				// Returns before isFavoriteRequesting is set, so a tap that needed login does not
				// block the next one.
				if (LoginUiActivity.needLoginFromLoginActivity(context)) {
					return;
				}
				if (isFavoriteRequesting) {
					return;
				}
				isFavoriteRequesting = true;
				// A delete flips the local flag at once, while an add leaves it false until
				// setFavorite re-reads the store through updateFavoriteIcon.
				if (currentFlyerHasBeFavorite) {
					FavoriteTools.sendFavoriteDeleteRequest(
							FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId()),
							context, this, "flyer");
					currentFlyerHasBeFavorite = false;
				} else {
					// The add request uses the item that FavoriteTools finds for the transaction
					// id, stored in the inherited item field.
					item = FavoriteTools.getItemFromItemId(transaction.getTransactionId());
					FavoriteTools.sendFavoriteAddRequest(item, context, 10012,
							SpotliveFlyerModule.this, "flyer");
				}
			}
			break;
		}

	}

	private boolean checkIsFavorite() {
		if (FavoriteTools.getFavoriteItemFromItemId(transaction.getTransactionId()) != null) {
			return true;
		}
		return false;
	}

	protected void showWebView() {
		Long transId = transaction.getTransactionId();
		String typeOfTransId = String.valueOf(12);
		List<Item> items = MousekeTools.getItemsFromType(transId, typeOfTransId, 0);
		// previousItem lets the method skip reloading when the same item comes back; if the lookup
		// finds nothing, webViewItem keeps its old value.
		Item previousItem = webViewItem;
		if (items != null && items.size() > 0)
			webViewItem = items.get(0);
		if (webViewItem == null) {
			AyLog.d("SpotliveWebpageModule", "note为空");
		} else if (webView == null) {
			webView = new ProgressWebView(context, null);
			webView.setProgressbar(bar);
			webViewLayout.addView(webView);
			MousekeTools.initWebView(webView, context, true);
			displayCustomHtml();
		} else if (previousItem == null
				|| !String.valueOf(webViewItem.getItemId()).equals(String.valueOf(previousItem.getItemId()))) {
			displayCustomHtml();
		}
	}

	private void initWebviewLayout() {
		final View webviewPageView = View.inflate(context, ResourceIndexer.getResourceId("R.layout.webview"), null);
		currentLayout.addView(webviewPageView, params);
		webViewLayout = (LinearLayout) webviewPageView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview"));
		bar = (ProgressBar) webviewPageView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_share_webview_bar"));
	}

	private void initMainlayout() {
		initWebviewLayout();
	}

	private void displayCustomHtml() {
		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		String url = MousekeTools.makeDescWebViewUrl(webViewItem, screenWidth);
		webView.loadUrl(url);
	}

	@Override
	public void updateAdapter(String text) {
	}
	
	@Override
	public void setFavorite() {
		// Callback after a favorite request completes; it clears the in-flight guard and rebuilds
		// the icon from the store.
		isFavoriteRequesting = false;
		updateFavoriteIcon();
	}
	
	@Override
	public void addSuccess() {
		MousekeTools.showToast("收藏成功", context);
	}
	
	@Override
	public void cancelSuccess() {
		MousekeTools.showToast("取消收藏", context);
	}

	private void updateFavoriteIcon() {
		// Rebuilds the favorite row from the store and hands the list back to the pop-up so the
		// new icon shows.
		if (checkIsFavorite()) {
			// 如果已经收藏过了
			favorite.imgRes = favoriteRes;
			currentFlyerHasBeFavorite = true;
		} else {
			favorite.imgRes = unFavoriteRes;
			currentFlyerHasBeFavorite = false;
		}
		popWindow.setFunctions(functions);
	}

}
