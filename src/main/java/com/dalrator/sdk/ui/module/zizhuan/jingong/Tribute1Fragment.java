package com.dalrator.sdk.ui.module.zizhuan.jingong;

/**
 * The tributes of level 1; FragmentTabHost builds it by its class.
 */
public class Tribute1Fragment extends TributeFragment {
	public Tribute1Fragment() {
		setLevel(level_1);
	}
}
