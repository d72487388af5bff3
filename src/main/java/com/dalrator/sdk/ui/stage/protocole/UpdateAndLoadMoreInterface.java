package com.dalrator.sdk.ui.stage.protocole;

/**
 * A list screen told when a refresh or a load of the next page has been saved.
 */
public interface UpdateAndLoadMoreInterface {
	void afterUpdateData();

	void afterLoadMoreData();
}
