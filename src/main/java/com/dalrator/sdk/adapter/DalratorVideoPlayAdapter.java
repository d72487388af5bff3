/*
 * Plays one video in a FullScreenVideoView with a shared MediaController. play() chooses the
 * source. An http URL is rewritten by getUrl and played directly through playServerVideo, which
 * shows a progress dialog until the player is prepared or fails. A non-empty name alone goes to
 * PostBeforePlay with the video API URL. start and pause toggle both playback and the controller,
 * and stopPlayVideoThread cancels a pending PostBeforePlay.
 */
package com.dalrator.sdk.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.myapp.config.AppConfig;
import com.dalrator.sdk.beans.PostBeforePlay;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DalratorVideoPlayAdapter {

    String videoName;
    String videoUrl;
    PostBeforePlay beforePlay;
    FullScreenVideoView mVideoView;
    Context context;
    MediaController mc;

    /**
     * Page URL prefix. getUrl strips it to get the id, then wraps that id between the two request
     * pieces below.
     */
    private static String youku_video_compare_url_head = "http://v.youku.com/v_show/id_";
    private static String youku_video_url_request_head = "http://v.youku.com/player/getM3U8/vid/";
    private static String youku_video_url_request_end = "/type/mp4/v.m3u8";


    /**
     * A URL containing this prefix is sent to getUrlVideoRTSP instead of the video API.
     */
    private static String youtube_video_url_head = "http://www.youtube.com/watch";

    public DalratorVideoPlayAdapter(String videoName, String videoUrl, FullScreenVideoView mVideoView, Context context) {
        this.videoName = videoName;
        this.videoUrl = videoUrl;
        this.mVideoView = mVideoView;
        this.context = context;
        mc = new MediaController(context);
        setVideoView(mVideoView);
    }

    /**
     * Attaches the shared controller, shows it for 20000 ms and requests focus so controller keys
     * reach the view.
     */
    private void setVideoView(FullScreenVideoView mVideoView) {
        mVideoView.setEnabled(true);
        mVideoView.canPause();
        mVideoView.cancelLongPress();

        mVideoView.setMediaController(mc);
        mc.show(20000);
        mVideoView.requestFocus();
        mVideoView.postInvalidateDelayed(150);
    }

    /**
     * The dialog covers preparation. onPrepared dismisses it and pins the controller visible,
     * since show(0) means no timeout. onError stops playback, dismisses the dialog and shows a
     * toast; returning true marks the error handled, so the view shows no error dialog of its own.
     */
    private void setPreparedAndErrorListener(final FullScreenVideoView mVideoView) {
        // 设置进度条.
        final CustomProgressDialog dialog = new CustomProgressDialog(context, 0);
        dialog.show();
        dialog.setCancelable(true);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                    mc.show(0);
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mVideoView.stopPlayback();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                Toast.makeText(context, context.getResources().getString(ResourceIndexer.getResourceId("R.string.not_play_video")), Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    /**
     * Starts only when not already playing, then shows the controller either way.
     */
    public void start() {
        if (mVideoView != null && !mVideoView.isPlaying()) {
            mVideoView.start();
        }
        if (mc != null) {
            mc.setPressed(true);
            mc.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the controller along with pausing so the two stay in step.
     */
    public void pause() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
        if (mc != null) {
            mc.setPressed(false);
            mc.setVisibility(View.INVISIBLE);
            mc.hide();
        }

    }

    private String getUrl(String video_url_key) {
        String videoUrl = null;
        if (video_url_key.contains(youku_video_compare_url_head)) {
            String video_url_key01 = video_url_key.replace(
                    youku_video_compare_url_head, "");
            video_url_key01 = video_url_key01.trim();
            String[] video_url_key_ = video_url_key01.split(".html");
            String video_url_key_result_key = video_url_key_[0];
            // 现在已经得到真ID了

            videoUrl = youku_video_url_request_head + video_url_key_result_key
                    + youku_video_url_request_end;
        } else {
        	if(video_url_key.contains(youtube_video_url_head)){
        		videoUrl = getUrlVideoRTSP(video_url_key);
        	}else{
        		videoUrl = AppConfig.videoApiUrl + "?n=" + Uri.encode(videoName);
        	}
        }
        AyLog.d("DalratorVideoPlayAdapter", "videoUrl:" + videoUrl);
        return videoUrl;
    }
    
    /**
     * 获取 Youtube 视频播流的地址
     * @param youtubeStringUrl
     * @return
     */
    public static String getUrlVideoRTSP(String youtubeStringUrl) {
     // Parses the feed with entity expansion turned off and scans the media:content elements. Each
     // element with a yt:format attribute and a url attribute sets the result to that url, and
     // format "1" returns at once. Otherwise the last such url wins, and any exception returns the
     // input URL unchanged.
     String urlString = youtubeStringUrl;
     String gdUriEmbedded = "http://gdata.youtube.com/feeds/api/videos/";
     try {
         DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
             dbf.setExpandEntityReferences(false);
             DocumentBuilder db = dbf.newDocumentBuilder();
             String videoId = extractYoutubeId(youtubeStringUrl);
             URL url = new URL(gdUriEmbedded + videoId);
             HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();

             Document doc = db.parse(httpCon.getInputStream());
             Element docEle = doc.getDocumentElement();
             NodeList nl = docEle.getElementsByTagName("media:content");
             for (int i = 0; i < nl.getLength(); i++) {
                 Node item = nl.item(i);
                 if (item != null) {
                 NamedNodeMap attrs = item.getAttributes();
                 HashMap<String, String> h = new HashMap<String, String>();
                 for (int j = 0; j < attrs.getLength(); j++) {
                     Attr attribute = (Attr) attrs.item(j);
                     h.put(attribute.getName(), attribute.getValue());
                     }
                 if (h.containsKey("yt:format")) {
                    String s = h.get("yt:format");
                        if (h.containsKey("url")) {
                            urlString = h.get("url");
                         }
                        if(s.equals("1")) {
                      return urlString;
                      }

                    }
                 }
                 }
            } catch (Exception ex) {
                return youtubeStringUrl;

            }

            return urlString;
        }

        /**
         * Takes the value of the v query parameter, with later ones overwriting earlier ones;
         * "...watch?v=abc&t=5" gives abc. Without a query, it takes the last path segment, but
         * only for URLs containing "embed". It returns null when neither applies or parsing fails,
         * because the exception is logged rather than thrown.
         */
        protected static String extractYoutubeId(String url) throws MalformedURLException {
            String id = null;
            try {
            String query = new URL(url).getQuery();
            if (query != null) {
                String[] param = query.split("&");
                for (String row : param) {
                    String[] param1 = row.split("=");
                        if (param1[0].equals("v")) {
                            id = param1[1];
                    }
                }
            } else {
                if (url.contains("embed")) {
                id = url.substring(url.lastIndexOf("/") + 1);
                }
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.toString());
        }
        return id;
    }

    /**
     * Takes the direct path only for a URL of at least four characters starting with "http".
     * Otherwise a non-empty videoName is resolved through PostBeforePlay, which receives the view
     * and the controller. With neither, nothing happens.
     */
    public void play() {
        String url;
        if (videoUrl != null && videoUrl.length() > 3 && videoUrl.substring(0, 4).equals("http")) {
            url = getUrl(videoUrl);
            playServerVideo(url);
        } else if (!videoName.equals("")) {
            url = AppConfig.videoApiUrl + "?n=" + Uri.encode(videoName);
            beforePlay = new PostBeforePlay(videoName, url, context, mVideoView, mc);
            beforePlay.execute();
        }
    }

    /**
     * 取消尚未完成的播放准备任务.
     */
    public void stopPlayVideoThread() {
        // Nulling the task after cancel lets a later play() create a fresh one and makes repeat
        // calls do nothing.
        if (null != beforePlay && !beforePlay.isCancelled()) {
            beforePlay.cancel(true);
            beforePlay = null;
        }
    }

    /**
     * The listeners are set after setVideoURI and before start, so the progress dialog is showing
     * while the player prepares.
     */
    private void playServerVideo(String url) {
        mVideoView.setVideoURI(Uri.parse(url));
        setPreparedAndErrorListener(mVideoView);
        mVideoView.start();
        mc.setPressed(true);
    }

}
