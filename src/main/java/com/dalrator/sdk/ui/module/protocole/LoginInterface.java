package com.dalrator.sdk.ui.module.protocole;

/**
 * Result of a log-in request (TelLoginTask).
 */
public interface LoginInterface {
	void loginSuccess();

	void loginUnSuccess();
}
