package com.dalrator.sdk.forum;

import android.content.Context;

/**
 * The post rows of the member forum (forum kind 3).
 */
public class ForumMessageXingAdapter extends ForumMessageMDAdapter {

    public ForumMessageXingAdapter(Context context) {
        super(context);
    }
}
