package com.dalrator.sdk.forum;

import android.content.Context;

import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

/**
 * The forum's request: the JSON body ForumTools builds (or none) posted to a forum URL; the reply
 * reaches the ResponseListener.
 */
public class ForumTask extends Task_Body_JsonEntity {

	public ForumTask(Context context) {
		super(context);
	}
}
