package com.dalrator.sdk.beans.ayfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Booth filter keys of one chooser: the second-level entries it offers.
 */
public class AyfoBoothKeys {
	public List<AyfoBoothKeysL2> l2List = new ArrayList<AyfoBoothKeysL2>();
}
