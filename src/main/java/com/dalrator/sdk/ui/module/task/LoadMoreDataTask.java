package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.items.SyncParametersClass;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_Read_SyncStatus;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;

import org.apache.http.client.methods.HttpPost;

/**
 * Fetches the next page of a level, the items after the last one shown, appends it to the stored
 * level and tells the screen (afterLoadMoreData), also when the request fails.
 */
public class LoadMoreDataTask extends BaseTask {

	private String keyWord;
	private Long lastItemId;
	private UpdateAndLoadMoreInterface updateInterface;
	private Long parentId;
	private Long transParentId;
	private String childChangedDate;

	/**
	 * parentId: the level (the last item's parent); transParentId: the parent of that level;
	 * childChangedDate: the level's stored change date.
	 */
	public LoadMoreDataTask(String keyWord, Long lastItemId, UpdateAndLoadMoreInterface updateInterface,
			Context context, Long parentId, Long transParentId, String childChangedDate) {
		super(context);
		this.keyWord = keyWord;
		this.lastItemId = lastItemId;
		this.updateInterface = updateInterface;
		this.parentId = parentId;
		this.transParentId = transParentId;
		this.childChangedDate = childChangedDate;
		hideDialog(true);
	}

	@Override
	protected AyResponse doInBackground(String... params) {
		SyncParametersClass spc = new SyncParametersClass();
		spc.ayforce = false;
		spc.deepness = 0;
		spc.dumpAll = false;
		spc.modifyTime = childChangedDate == null ? "0" : childChangedDate;
		spc.nextLevelParentId = "" + parentId;
		spc.offsetId = "" + lastItemId;
		spc.operation = 1;
		spc.useAsMacro = "0";
		spc.embedTapImg = 1;
		HttpPost post = new HttpPost(AppConfig.syncUrl);
		new Req_Read_SyncStatus(spc).processHttpParams(post, parentId);
		return MousekeTools.sendRequest(post, context);
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		if (result != null && result.getResultCode() == 0) {
			new SaveDataToDbTask(new AyTransaction(parentId, transParentId), result.getContent(), keyWord, true, true,
					new SaveDataToDbTask.SaveDataListener() {
						@Override
						public void onSaveSuccess() {
							updateInterface.afterLoadMoreData();
						}
					}).execute();
		} else {
			updateInterface.afterLoadMoreData();
		}
	}
}
