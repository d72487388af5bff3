// Stand-in for the RongIM SDK's client types (io.rong.imlib.RongIMClient): the connect callback
// and its error codes.
package io.rong.imlib;

public class RongIMClient {
	public enum ErrorCode {
		/** No IM server can be reached. */
		NO_SERVER
	}

	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
