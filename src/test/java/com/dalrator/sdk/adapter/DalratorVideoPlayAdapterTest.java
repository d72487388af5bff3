package com.dalrator.sdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.VideoView;

import com.dalrator.testing.AppTestCase;
import com.dalrator.testing.Screens;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

public class DalratorVideoPlayAdapterTest extends AppTestCase {

	@Test
	public void anItemsVideoIsLookedUpByNameAndItsStreamPlays() throws Exception {
		Activity screen = Screens.open(context, "社区", "社区视频");
		final ShadowVideoView video = shadowOf(Screens.first(screen.getWindow().getDecorView(), VideoView.class));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return video.getVideoURIString() != null;
			}
		});
		assertEquals("intro", backend.requestsTo("videoApiUrl").get(0).param("n", null));
		assertEquals("https://media.region-one.example/video/intro.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}
}
