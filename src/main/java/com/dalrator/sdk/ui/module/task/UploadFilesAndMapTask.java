/*
 * Uploads a list of files together with extra form fields in one POST request and reports the
 * outcome to an optional listener. doInBackground builds the request against currentUrl when one
 * was set, or against AppConfig.uploadFileUrl otherwise. It lets Req_UploadFile add its parameters
 * and hands the files and postMap to MousekeTools.sendUploadFileRequest. onPostExecute then maps
 * the AyResponse to onSuccess or onFailed.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UploadFile;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.login.UploadFile;

import java.util.List;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;

/**
 * 需要上传文件，同时要上传其他数据的可以使用这个单独方法
 */
public class UploadFilesAndMapTask extends BaseTask {

    List<UploadFile> uploadFiles;
    SubsidyUploadListener uploadListener;
    Map<String, String> postMap;
    String currentUrl;

    public UploadFilesAndMapTask(Context context, List<UploadFile> uploadFiles, Map<String, String> postMap) {
        super(context);
        this.uploadFiles = uploadFiles;
        this.postMap = postMap;
    }

    public void setUploadListener(SubsidyUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Takes effect only if called before the task executes; null keeps the default upload URL.
     */
    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    @Override
    protected AyResponse doInBackground(String... params) {
        String uploadUrl = AppConfig.uploadFileUrl;
        String url = null;
        if (null != currentUrl) {
            url = currentUrl;
        } else {
            url = uploadUrl;
        }
        HttpPost poster = new HttpPost(url);
        Req_UploadFile uploadFile = new Req_UploadFile();
        uploadFile.processHttpParams(poster, null);
        return MousekeTools.sendUploadFileRequest(poster, uploadFiles, postMap);
    }

    @Override
    protected void onPostExecute(AyResponse result) {
        super.onPostExecute(result);
        // Only result code 0 counts as success, and it passes the response content to the
        // listener. Any other code calls onFailed with no detail. Either call is skipped when no
        // listener was set.
        if (result.getResultCode() == 0) {
            if (uploadListener != null) {
                uploadListener.onSuccess(result.getContent());
            }
        } else {
            if (uploadListener != null) {
                uploadListener.onFailed();
            }
        }
    }

    public interface SubsidyUploadListener {
        void onSuccess(String successString);

        void onFailed();
    }

}
