package com.dalrator.sdk.ui.module.zizhuan.jingong;

/**
 * The tributes of level 2; FragmentTabHost builds it by its class.
 */
public class Tribute2Fragment extends TributeFragment {
	public Tribute2Fragment() {
		setLevel(level_2);
	}
}
