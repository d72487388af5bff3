package com.dalrator.sdk.ui.module.protocole;

/**
 * Result of a favourite add or delete request (FavoriteTools).
 */
public interface FavoriteListener {
	/** The stored favourites changed. */
	void setFavorite();

	void addSuccess();

	void cancelSuccess();
}
