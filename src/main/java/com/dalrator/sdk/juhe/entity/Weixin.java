package com.dalrator.sdk.juhe.entity;

/**
 * One article of the list reply (result.list[]).
 */
public class Weixin {
	public String id;
	public String title;
	public String source;
	public String firstImg;
	public String url;
}
