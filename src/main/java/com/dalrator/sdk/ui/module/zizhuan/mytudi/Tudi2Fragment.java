package com.dalrator.sdk.ui.module.zizhuan.mytudi;

/**
 * The apprentices of level 2; FragmentTabHost builds it by its class.
 */
public class Tudi2Fragment extends TudiFragment {
	public Tudi2Fragment() {
		setLevel(2);
	}
}
