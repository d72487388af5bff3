package com.dalrator.sdk.ui.module.zizhuan.mytudi;

/**
 * The apprentices of level 3; FragmentTabHost builds it by its class.
 */
public class Tudi3Fragment extends TudiFragment {
	public Tudi3Fragment() {
		setLevel(3);
	}
}
