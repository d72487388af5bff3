/*
 * Wraps a full-screen PopupWindow holding a swipe list of edit-history entries, with a no-data
 * label shown instead when the list is empty. setFunctions supplies the entries and builds the
 * adapter on first use. Pressing a swiped row's right view removes that entry from the list and
 * passes it to EditHistory.deleteOneEditHistory. Any touch that reaches the root layout dismisses
 * the window.
 */
package com.dalrator.sdk.ui.module.zizhuan.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.zizhuan.adapter.EditHistoryAdapter;
import com.dalrator.sdk.ui.module.zizhuan.adapter.EditHistoryAdapter.IOnItemRightClickListener;
import com.dalrator.sdk.ui.module.zizhuan.entity.EditHistory;
import com.dalrator.sdk.ui.view.swipe.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class EditHistoryPopWindow {

	private EditHistoryAdapter functionAdapter;
	private List<EditHistory> functions = new ArrayList<EditHistory>();
	private Context context;
	private PopupWindow popupWindow;
	private SwipeListView listView;
	private TextView nodata;
	
	public EditHistoryPopWindow(Context context) {
		this.context = context;
		// 创建布局listview
		View layoutView = LayoutInflater.from(context).inflate(ResourceIndexer.getResourceId("R.layout.zizhuan_pop"), null);
		listView = (SwipeListView) layoutView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_pop_listview"));
		nodata = (TextView) layoutView.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_pop_no"));
		listView.setFocusableInTouchMode(true);
		listView.setFocusable(true);

		layoutView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed after the dismiss call.
				dismiss();
				return false;
			}
		});

		// popopWindow
		popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置PopupWindow空白区域可点
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	AdapterView.OnItemClickListener onItemClickListener;

	public void setOnPopItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		listView.setOnItemClickListener(onItemClickListener);
	}
	
	private void showNoLayout(){
		nodata.setVisibility(View.VISIBLE);
	}
	
	private void hideNoLayout(){
		nodata.setVisibility(View.GONE);
	}

	/**
	 * The caller's list is kept by reference, not copied, so deleting a row removes it from that
	 * same list; a null argument fails on size().
	 */
	public void setFunctions(List<EditHistory> functions) {
		this.functions = functions;
		if(this.functions.size() == 0){
			showNoLayout();
		}else{
			hideNoLayout();
			if (functionAdapter == null) {
				// The adapter is created once, with the list's right view width; later calls only
				// hand it the new list and refresh.
				functionAdapter = new EditHistoryAdapter(functions, listView.getRightViewWidth(),new IOnItemRightClickListener() {
					
					@Override
					public void onRightClick(View v, int position) {
						EditHistory item = (EditHistory)functionAdapter.getItem(position);
						EditHistoryPopWindow.this.functions.remove(item);
						EditHistory.deleteOneEditHistory(context,item);
						// Closes the swiped row before the adapter refreshes; the no-data label
						// appears once the last entry is gone.
						listView.hideParItem();
						functionAdapter.setProducts(EditHistoryPopWindow.this.functions);
						functionAdapter.notifyDataSetChanged();
						if (EditHistoryPopWindow.this.functions.size() == 0) {
							showNoLayout();
						}
					}
				});
				listView.setAdapter(functionAdapter);
			} else {
				functionAdapter.setProducts(functions);
				functionAdapter.notifyDataSetChanged();
			}
		}
	}

	public List<EditHistory> getFunctions() {
		return functions;
	}

	public void showAsDropDown(View v) {
		popupWindow.showAsDropDown(v,0,0);
		// Focus and outside touch are set after showing, so update applies them to the window
		// already on screen.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// The context must be an Activity; its window alpha is set back to fully opaque.
		WindowManager.LayoutParams params2 = ((Activity) context).getWindow().getAttributes();
		params2.alpha = 1f;
		((Activity) context).getWindow().setAttributes(params2);
	}

	public void setOnDismisslistener(OnDismissListener onDismissListener){
		popupWindow.setOnDismissListener(onDismissListener);
	}
	
	public void dismiss() {
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss(); // 响应点击事件之后取消掉这个poplayout
		}
	}

	/**
	 * 判断是否显示
	 */
	public boolean isShowing() {
		return null != popupWindow && popupWindow.isShowing();
	}
	
}
