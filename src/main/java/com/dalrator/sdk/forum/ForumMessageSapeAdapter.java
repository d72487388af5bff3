package com.dalrator.sdk.forum;

import android.content.Context;

/**
 * The post rows of the SAPE app's forum and personal space.
 */
public class ForumMessageSapeAdapter extends ForumMessageMDAdapter {

    public ForumMessageSapeAdapter(Context context) {
        super(context);
    }
}
