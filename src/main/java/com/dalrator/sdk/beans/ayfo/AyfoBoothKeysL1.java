package com.dalrator.sdk.beans.ayfo;

import java.util.ArrayList;
import java.util.List;

/**
 * First-level filter entry; without second-level entries it is itself the choice, reported with
 * noDataActionField and noDataActionValue.
 */
public class AyfoBoothKeysL1 {
	public String showTitle;
	public String noDataActionField;
	public String noDataActionValue;
	public boolean isChoose;
	public List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();
}
