package com.dalrator.sdk.ui.module.zizhuan.mytudi;

/**
 * The apprentices of level 1; FragmentTabHost builds it by its class.
 */
public class Tudi1Fragment extends TudiFragment {
	public Tudi1Fragment() {
		setLevel(1);
	}
}
