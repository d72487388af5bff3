/*
 * Keeps a locally stored html layout file in step with the server by a two-stage request. A first
 * request fetches a JSON reply whose "timestamp" is compared with the one kept in
 * SpotLiveEngine.userInfo. If the two match, the timestamp is simply saved again. If they differ
 * or none is stored, a second task of the same class is built with CMD_getStyle and sends the
 * request again. That second reply is written as UTF-8 text to the file given by
 * getHtmlStyleFilePath, and only after a successful write is the new timestamp stored, so a failed
 * download is retried on the next check. Both requests run through ThreadEngine and report back
 * through a ResponseListener.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.broker.requestprocessor.Req_UpdateHtml;
import com.dalrator.sdk.thread.AyRunnable;
import com.dalrator.sdk.thread.ThreadEngine;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Compares the layout timestamp from the server with the stored one and
 * downloads the html layout style when it changed.
 */
public class UpdateHtmlStyleTask {

    /**
     * Selects how onSuccess treats the reply: CMD_update compares timestamps, and CMD_getStyle
     * writes the reply body to the style file.
     */
    private static final int CMD_update = 1;// /更新json里面的timeline
    private static final int CMD_getStyle = 2;// /还没更新完毕,更新数据.
    String op = "layout";
    int sid = 0;
    int type = getWH;
    /**
     * Every task starts as CMD_update; only the follow-up task created in onSuccess is switched to
     * CMD_getStyle through setCMD.
     */
    int cmd = CMD_update;
    /**
     * Timestamp to store once the style has been written. Only set on a getStyle task.
     */
    String pendingTimestamp;
    Context context;

    /**
     * 
     * 构造方法.
     * 
     * @param op
     * @param sid
     * @param type
     */
    public UpdateHtmlStyleTask(String op, int sid, int type, Context context) {
        this.context = context;
        this.op = op;
        this.sid = sid;
        this.type = type;
        this.context = context;
    }

    private void setCMD(int cmd) {
        this.cmd = cmd;
    }

    public void sendRequest() {
        // The query carries op, sid and type; a follow-up task keeps op and sid but always sends
        // type getWH.
        String url = AppConfig.updateHtmlUrl + "?op=" + op + "&sid=" + sid + "&type=" + type;
        HttpPost hostpost = new HttpPost(url);
        Req_UpdateHtml req = new Req_UpdateHtml();
        req.processHttpParams(hostpost, null);
        AyRunnable runnable = new AyRunnable(context, hostpost);
        runnable.setResponseListener(new BaseTask.ResponseListener() {

            @Override
            public void onSuccess(String success) {
                // cmd is read only when the reply arrives, so it must be set before sendRequest,
                // as the follow-up task does.
                switch (cmd) {
                case CMD_update:
                    String newTimestamp = getTimeFromJson(success);
                    String currentTimestamp = getTimeStampFromFile();
                    // When a download is needed, the new timestamp is stored only after the style
                    // file has been written.
                    boolean needUpdate = needUpdate(currentTimestamp, newTimestamp);
                    if (needUpdate) {
                        // A new task is built rather than reusing this one, so pendingTimestamp
                        // and cmd belong to the download request alone.
                        UpdateHtmlStyleTask task = new UpdateHtmlStyleTask(op, sid, getWH, context);
                        task.setCMD(CMD_getStyle);
                        task.pendingTimestamp = newTimestamp;
                        task.sendRequest();
                    } else {
                        saveTimestamp(newTimestamp);// 更新本地时间.
                    }
                    break;
                case CMD_getStyle:
                    writeHtmlStyle2File(success);
                default:
                    break;
                }
            }

            @Override
            public void onFailed(String failed) {
            }
        });
        // The request is not made here; the runnable is handed to ThreadEngine, and results come
        // back only through the listener above.
        ThreadEngine.getTe().postRunnable(runnable);
    }

    public static final int getTimeLine=2;
    public static final int getWH=1;
    /**
     * The folder sits directly under the external storage root, and the file name is
     * AppConfig.filePrefix followed by "_layout.txt".
     */
    private static final String htmlStyleFOLDER = Environment.getExternalStorageDirectory().getPath() + "/vendor_html/";
    private static final String targetFilePath = AppConfig.filePrefix + "_layout.txt";

    /**
     * 
     * 返回存放Style的文件路径.
     * 
     * @return
     */
    public static String getHtmlStyleFilePath() {
        return htmlStyleFOLDER + targetFilePath;
    }

    private void writeHtmlStyle2File(String dataStr) {
        File file = new File(htmlStyleFOLDER);
        if (file != null) {
            // mkdir creates only the last folder level. A failed mkdir is tolerated only if the
            // folder turns out to exist as a directory; otherwise nothing is written and no
            // timestamp is stored.
            if (!file.exists()) {
                boolean cri = file.mkdir();
                if (!cri) {
                    if (!file.isDirectory()) {
                        return;
                    }
                }
            }
            String trh = htmlStyleFOLDER + targetFilePath;
            File target = new File(trh);
            if (target != null) {
                if (target.exists()) {
                    // Any old style file is removed first, so the new content replaces it rather
                    // than adding to it.
                    target.delete();
                }
                try {
                    OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(target), "UTF-8");
                    try {
                        osw.write(dataStr);
                        osw.flush();
                        // The timestamp is saved only after write and flush succeed, so an
                        // IOException leaves the old timestamp in place and the next check
                        // downloads again.
                        if (pendingTimestamp != null) {
                            saveTimestamp(pendingTimestamp);// 更新本地时间.
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            osw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                } catch (FileNotFoundException e1) {
                    e1.printStackTrace();
                }

            }
        }
    }

    private final String timeStampkey = "timestamp";

    /**
     * 
     * 返回时间戳
     * 
     * @param json
     * @return
     */
    private String getTimeFromJson(String json) {
        // Returns "" when the reply is not valid JSON or has no "timestamp" key.
        String time = "";
        try {
            JSONObject jj = new JSONObject(json);
            if (jj.has(timeStampkey)) {
                time = jj.getString(timeStampkey);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return time;
    }

    private void saveTimestamp(String stamp) {
        Editor editor = SpotLiveEngine.userInfo.edit();
        // commit writes the preference synchronously before returning.
        editor.putString(timeStampkey, stamp).commit();
    }

    private String getTimeStampFromFile() {
        // Returns "" when no timestamp has been stored yet, which needUpdate treats as needing a
        // download.
        return SpotLiveEngine.userInfo.getString(timeStampkey, "");
    }

    /**
     * 
     * 根据时间戳判断是不是需要更新json.
     * 
     * 如果没有本地时间戳，重新获取。 如果时间戳改变了，重新获取.
     * 
     * @param oldTime
     * @param newTime
     * @return
     */
    private boolean needUpdate(String oldTime, String newTime) {
        // Worked example: a stored "" gives true whatever the server sends; stored "A" with new
        // "A" gives false; stored "A" with new "B" gives true. newTime may be "" from
        // getTimeFromJson, which differs from any non-empty stored value.
        if (oldTime == null || "".equals(oldTime)) {
            return true;
        } else if (oldTime.equals(newTime)) {
            return false;
        } else {
            return true;
        }
    }

}
