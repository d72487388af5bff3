package com.dalrator.sdk.ui.module.protocole;

/**
 * A screen waiting for the user to log in (DalratorLoginAdapter.needLogin keeps it); it is told
 * once the log-in succeeded.
 */
public interface AyModuleUpdateInterface {
	void loginSuccess();
}
