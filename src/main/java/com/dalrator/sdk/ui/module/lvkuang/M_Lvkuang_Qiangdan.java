/*
 * Shows a screen with a banner slide, an audit image taken from the transaction's first item, and
 * a button that switches whether the driver takes orders. The order state lives on the server.
 * getCollections fetches the collections and stores them, then posts through UpdateUiHander, whose
 * listener runs updateUI to set the button's text, colours and isWorking. A tap by a user in the
 * driver group sends the opposite state and, on success, fetches again, so the button only changes
 * when the server reports it. setAndStart creates the handler, and any fetch callback relies on
 * it.
 */
package com.dalrator.sdk.ui.module.lvkuang;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalrator.apps.main.ThemeColors;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.beans.BitmapDisplaySize;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.UpdateUiHander;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class M_Lvkuang_Qiangdan extends SpotliveModule {

	/**
	 * Inflated in initMain; holds the slide container, the status button and the audit image.
	 */
	ScrollView main;

	/**
	 * Stays null until getFirstItem finds an item, and every use checks for null first.
	 */
	Item firstItem;

	SpotliveImageView auditImg;

	private UpdateUiHander updateUiHander;

	/**
	 * Server order state as last read by updateUI; onStartWork uses it to decide which state to
	 * request.
	 */
	private boolean isWorking = false;
	
	private TextView startWork;
	/**
	 * Passed both into each request collection and to sendRequest as the operation name.
	 */
	private String currentOperation = "write";

	/**
	 * requestCollections is rebuilt on every button press; responseCollections is replaced on
	 * every successful fetch.
	 */
	private List<ShunfengcheCollection> requestCollections;
	private List<ShunfengcheCollection> responseCollections;
	private CollectionOperator operator;
	
	public M_Lvkuang_Qiangdan(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		requestCollections = new ArrayList<ShunfengcheCollection>();
		responseCollections = new ArrayList<ShunfengcheCollection>();
		operator = new CollectionOperator(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The first item is read before initMain, and initMain runs before the update message, so
		// auditImg and firstItem are in place for updateChildUiByHandler.
		showSlide(true);
		getFirstItem(transaction);
		super.setAndStart(transaction);
		initMain();
		sentUpdateMainUiMessage();
		// getCollections' success callback posts through this handler, so it has to exist before
		// any fetch completes.
		updateUiHander = new UpdateUiHander(new UpdateUiHander.UpdateUiListener() {
			
			@Override
			public void onUpdateUi() {
				updateUI();
			}
		});
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Once logged in, collections are fetched only while no fetch has yet succeeded, so a
		// later resume does not fetch again.
		if (DalratorLoginAdapter.hasLogin()) {
			hideLoginUi();
			if(!hasGetCollections){
				getCollections();
			}
		} else {
			showLoginUi();
		}
	}
	
	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// Fetches even if hasGetCollections is already true, so the newly logged-in user's state
		// is loaded.
		getCollections();
	}
	
	private void initMain() {
		main = (ScrollView) View.inflate(context,
				ResourceIndexer.getResourceId("R.layout.lvkuang_qiangdan"),
				null);
		currentLayout.addView(main, params);
		
		LinearLayout slideLayout = (LinearLayout) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_qiangdan_slide"));
		LinearLayout.LayoutParams layoutPulse = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		slideLayout.addView(slideViewModule, layoutPulse);
		
		startWork = (TextView) findViewById(main, ResourceIndexer.getResourceId("R.id.lvkuang_qiangdan_status"));
		startWork.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Certification is read from locally stored user info on every tap; users outside
				// the group get a message and no request is sent.
				if(hasRenzheng()){
					onStartWork();
				}else{
					AyDialog.showSimpleMsgOnlyOk(context, "您还不是车主，暂不能接单，请申请认证并等待审核通过！");
				}
			}
		});
		
		auditImg = (SpotliveImageView) findViewById(main,
				ResourceIndexer.getResourceId("R.id.lvkuang_qiangdan_audit"));
		auditImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the item's next module only when the double-click guard passes, the login
				// check returns false and an item was found.
				if (AvoidDoubleClick.clickAble()) {
					if (!LoginUiActivity.needLoginFromLoginActivity(context)) {
						if (firstItem != null) {
							firstItem.displayNextModule(context);
						}
					}
				}
			}
		});
	}

	/**
	 * Takes the first of the transaction's shown items, requested with arguments 0 and 1; if none
	 * come back, firstItem keeps its old value and hideDialog is not called.
	 */
	private void getFirstItem(AyTransaction transaction) {
		List<Item> items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items !=null&& items.size() > 0) {
			firstItem = items.get(0);
			hideDialog(true);
		}
	}

	@Override
	protected void updateChildUiByHandler() {
		super.updateChildUiByHandler();
		if (firstItem != null) {
			// The image is sized from the screen width and the item, then loaded in "slide" style
			// together with the transaction's item.
			BitmapDisplaySize auditSize = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(
					SpotliveTabBarRootActivity.getScreenWidth(), firstItem);
			auditImg.setLayoutParams(new LinearLayout.LayoutParams(auditSize
					.getWidth(), auditSize.getHeight()));
			Item bigItem = MousekeTools.getItemWithTransaction(transaction);
			firstItem.showImg(auditImg, "slide", bigItem);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		getFirstItem(transaction);
		sentUpdateMainUiMessage();
	}
	
	private void updateUI(){
		// With no response data the button keeps whatever state it last showed.
		if(responseCollections.size()==0){
			return;
		}
		for (ShunfengcheCollection collection : responseCollections) {
			// Only entries with this label count: status 0 shows the start label in green and
			// clears isWorking, status 1 shows the stop label in red and sets it, and any other
			// status leaves the button alone.
			if(collection.getLabel().equals("是否接单")){
				switch (collection.getStatus()) {
				case 0:
					startWork.setText("开始接单");
					startWork.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_circular_greenline"));
					startWork.setTextColor(ThemeColors.startColor);
					isWorking = false;
					break;
				case 1:
					startWork.setText("停止接单");
					startWork.setBackgroundResource(ResourceIndexer.getResourceId("R.drawable.bg_circular_red"));
					startWork.setTextColor(ThemeColors.stopColor);
					isWorking = true;
					break;
				}
			}
		}
		AyLog.d("DriverUpdate", "isWorking => "+isWorking);
	}

	/**
	 * Set on the first successful fetch and never reset; a failed fetch leaves it false, so the
	 * next resume tries again.
	 */
	boolean hasGetCollections = false;
	private void getCollections() {
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String json) {
				hasGetCollections = true;
				responseCollections.clear();
				responseCollections = ShunfengcheCollection.getShunfengcheCollections(json);
				updateUiHander.sendUpdateUiMsg();
			}
			
			@Override
			public void onFailed(String json) {
			}
		});
	}
	
	// Only members of the certified driver group may take orders
	private boolean hasRenzheng(){
		List<String> levelNames = DalratorLoginAdapter.getUserInfoFromLocal().getHuiyuanLevelName();
		if(levelNames!=null && levelNames.contains("绿匡速运车主群")){
			return true;
		}
		return false;
	}
	

	private ShunfengcheCollection jiedanCollection;
	private ShunfengcheCollection nojiedanCollection;
	/**
	 * For example, with isWorking true the single request entry carries "不接单", and with it false
	 * "接单"; isWorking is not flipped here and changes only when the follow-up fetch reaches
	 * updateUI.
	 */
	private void onStartWork() {
		requestCollections.clear();
		if (isWorking) {
			nojiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue(
							"不接单",currentOperation);
			requestCollections.add(nojiedanCollection);
		} else {
			jiedanCollection = ShunfengcheCollection
					.getDriverStateCollectionWithValue(
							"接单",currentOperation);
			requestCollections.add(jiedanCollection);
		}
		String collections = ShunfengcheCollection
				.getEntity(requestCollections);
		operator.sendRequest(collections, currentOperation, new CollectionOperator.CollectionResultListener() {
			
			@Override
			public void onSuccess(String polylineJson) {
				getCollections();
			}
			
			@Override
			public void onFailed(String json) {
				// The failure body is passed on to decide whether to ask for login.
				tishiLogin(json);
			}
		});
	}
	
	// Asks the user to log in when the failure response carries an operation and a positive error code
	private void tishiLogin(String json){
		// For example, {"operation":"write","errcode":3} shows the prompt, while a missing
		// operation or an errcode of 0 shows nothing; a body that is not JSON is caught and
		// logged.
		try {
			JSONObject object = new JSONObject(json);
			String operation = object.has("operation")?object.getString("operation"):"";
			int errcode = object.has("errcode")?object.getInt("errcode"):0;
			if(!operation.equals("") && errcode>0){
				AyDialog.showSimpleMsgOnlyOk(context, "请先登录");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
