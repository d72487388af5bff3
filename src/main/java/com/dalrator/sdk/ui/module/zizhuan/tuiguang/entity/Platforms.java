package com.dalrator.sdk.ui.module.zizhuan.tuiguang.entity;

/**
 * Where the user already shared a mission: 1 once rewarded on that timeline, 0 before.
 */
public class Platforms {
	public int sharedOnQqtm;
	public int sharedOnWeixintm;
	public int sharedOnWeibotm;
}
