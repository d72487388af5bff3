package com.dalrator.sdk.ui.module.jixie;

import com.dalrator.sdk.engine.ResourceIndexer;
import com.dalrator.sdk.ui.module.jixie.release.JXBaseReleaseModule;

/**
 * Tools of the machinery board.
 */
public class JXT {

	/**
	 * The picture of a machine type: the drawable at the same index of jixingImageArray as the
	 * name in jixingArray; an unknown type gets the first picture.
	 */
	public static int getResIdByJixing(String model) {
		int index = 0;
		for (int i = 0; i < JXBaseReleaseModule.jixingArray.length; i++) {
			if (JXBaseReleaseModule.jixingArray[i].equals(model)) {
				index = i;
				break;
			}
		}
		return ResourceIndexer.getResourceId(JXBaseReleaseModule.jixingImageArray[index]);
	}
}
