/*
 * A fragment that shows one image loaded from a URL. newInstance puts the URL in the argument
 * bundle, which the framework keeps when it recreates the fragment. onCreate reads the URL back,
 * and onCreateView hands it to LoadImage for the image view.
 */
package com.dalrator.sdk.ui.module.zizhuan.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.loadimg.LoadImage;

public class ZizhuanImageFragment extends Fragment {

	private String imgUrl;

	public static ZizhuanImageFragment newInstance(String imgUrl) {
		ZizhuanImageFragment fragment = new ZizhuanImageFragment();
		Bundle args = new Bundle();
		args.putString("imgUrl", imgUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments, imgUrl stays null and is passed unchanged to LoadImage.displayImage.
		imgUrl = getArguments() != null ? getArguments().getString("imgUrl") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the parent container adds the returned view itself.
		View view = inflater.inflate(ResourceIndexer.getResourceId("R.layout.zizhuan_part3_img_item"),
				container, false);

		SpotliveImageView imgView = (SpotliveImageView) view.findViewById(ResourceIndexer.getResourceId("R.id.zizhuan_part3_img_item_img"));
		LoadImage.displayImage(imgUrl, imgView);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
