/*
 * Receives the result of a Tencent share and reports it with a toast for cancel, success or error.
 * Only success also calls the optional OnCompleteListener, which stays null unless set.
 */
package com.dalrator.sdk.tools.ayshare;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class ShareListener implements IUiListener {
	/**
	 * Callback set through setOnCompleteListener; it receives none of the response data.
	 */
	public interface OnCompleteListener{
		public void onComplete();
	}
	
	OnCompleteListener onCompleteListener;
	
	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	Context context;
	public ShareListener(Context context){
		this.context = context;
	}
	@Override
	public void onCancel() {
		MousekeTools.showToast("分享取消", context);
	}

	@Override
	public void onComplete(Object response) {
		MousekeTools.showToast("分享成功", context);
		if(onCompleteListener != null){
			onCompleteListener.onComplete();
		}
	}

	@Override
	public void onError(UiError error) {
		MousekeTools.showToast("分享出错", context);
	}

}
