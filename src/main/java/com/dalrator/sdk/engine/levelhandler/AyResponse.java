package com.dalrator.sdk.engine.levelhandler;

/**
 * Result of one request: code 0 is a success, 1 a failure; content is the reply body.
 */
public class AyResponse {

	private int resultCode;
	private String content;

	public AyResponse(int resultCode, String content) {
		this.resultCode = resultCode;
		this.content = content;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getContent() {
		return content;
	}

}
