package com.dalrator.sdk.ui.module.miaomu;

import com.alibaba.fastjson.JSON;
import com.dalrator.myapp.CrashApplication;
import com.dalrator.sdk.tools.FileTools;

import java.util.List;

/**
 * A kind (or province) with its entries (or cities), as the two-column choosers show them.
 */
public class MM_Kind {

	/** Provinces with their cities, for the city choosers: the app's assets/lz_region.json. */
	public static List<MM_Kind> LZRegionData = CrashApplication.getInstance() == null ? null
			: JSON.parseArray(FileTools.readFileFromAssets(CrashApplication.getInstance(), "lz_region.json"), MM_Kind.class);
	/** The booth classes the Chucheng and SAPE forms offer: the app info's classifyData, read at start. */
	public static List<String> ChuchengClassifyData;

	public String kindName;
	public List<MM_Tree> trees;
}
