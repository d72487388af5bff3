package com.dalrator.sdk.juhe.entity;

/**
 * One headline of the list reply (result.data[]).
 */
public class Toutiao {
	public String uniquekey;
	public String title;
	public String date;
	public String category;
	public String author_name;
	public String url;
	public String thumbnail_pic_s;
}
