/*
 * Fetches a video's stream address off the main thread and plays it: doInBackground sends a GET to
 * the given address and reads the reply's "url" key, then onPostExecute, on the UI thread, either
 * shows a can't-play toast or gives that stream to the view.
 */
package com.dalrator.sdk.beans;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.MediaController;
import android.widget.Toast;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.view.FullScreenVideoView;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Before a named video plays: asks the video API (url, "?n=" + name) where the stream is, reply
 * {"url": ...}, then plays it in the view.
 */
public class PostBeforePlay extends AsyncTask<String, Integer, String> {

	private String url;
	private Context context;
	private FullScreenVideoView videoView;
	private MediaController mediaController;

	public PostBeforePlay(String name, String url, Context context, FullScreenVideoView videoView,
			MediaController mediaController) {
		this.url = url;
		this.context = context;
		this.videoView = videoView;
		this.mediaController = mediaController;
	}

	@Override
	protected String doInBackground(String... params) {
		// A missing response or any result code other than 0 gives null here, which onPostExecute
		// turns into the toast.
		AyResponse response = MousekeTools.sendGetRequest(new HttpGet(url));
		if (response == null || response.getResultCode() != 0)
			return null;
		try {
			// A reply that is not JSON or has no url key throws, and so also gives null.
			return new JSONObject(response.getContent()).getString("url");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String streamUrl) {
		if (streamUrl == null) {
			Toast.makeText(context, context.getResources().getString(
					ResourceIndexer.getResourceId("R.string.not_play_video")), Toast.LENGTH_SHORT).show();
			return;
		}
		// The controller is attached before the URI is set, so it is in place when playback
		// starts.
		videoView.setMediaController(mediaController);
		videoView.setVideoURI(Uri.parse(streamUrl));
		videoView.start();
	}
}
