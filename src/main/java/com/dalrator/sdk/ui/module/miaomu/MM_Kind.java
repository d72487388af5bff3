package com.dalrator.sdk.ui.module.miaomu;

import java.util.List;

/**
 * A kind (or province) with its entries (or cities), as the two-column choosers show them.
 */
public class MM_Kind {

	/** Provinces with their cities, for the city choosers; null until loaded. */
	public static List<MM_Kind> LZRegionData;
	/** The booth classes the Chucheng and SAPE forms offer; null until loaded. */
	public static List<String> ChuchengClassifyData;

	public String kindName;
	public List<MM_Tree> trees;
}
