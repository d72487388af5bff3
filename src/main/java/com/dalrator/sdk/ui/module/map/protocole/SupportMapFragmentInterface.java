package com.dalrator.sdk.ui.module.map.protocole;

/**
 * A map placed in a module's layout, giving the map it shows.
 */
public interface SupportMapFragmentInterface {
	MapFunctionsInterface getAyMap();
}
