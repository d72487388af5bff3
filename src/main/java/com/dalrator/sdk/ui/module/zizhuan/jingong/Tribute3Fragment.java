package com.dalrator.sdk.ui.module.zizhuan.jingong;

/**
 * The tributes of level 3; FragmentTabHost builds it by its class.
 */
public class Tribute3Fragment extends TributeFragment {
	public Tribute3Fragment() {
		setLevel(level_3);
	}
}
