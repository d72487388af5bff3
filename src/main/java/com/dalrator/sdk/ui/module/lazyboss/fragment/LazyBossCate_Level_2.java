package com.dalrator.sdk.ui.module.lazyboss.fragment;

/**
 * One row of the left column of TwoLevelFragment: a booth category shown by its name, whose id
 * selects the products of the child fragment.
 */
public class LazyBossCate_Level_2 {

	public String cateLevel_2;
	public String id;

	public LazyBossCate_Level_2(String cateLevel_2, String id) {
		this.cateLevel_2 = cateLevel_2;
		this.id = id;
	}
}
