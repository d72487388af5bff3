package com.dalrator.sdk.forum;

import android.content.Context;

/**
 * The post rows of a board with managers (forum kind 4), of one's posts and of a personal space's
 * list.
 */
public class ForumMessageXingNormalAdapter extends ForumMessageMDAdapter {

    public ForumMessageXingNormalAdapter(Context context) {
        super(context);
    }
}
