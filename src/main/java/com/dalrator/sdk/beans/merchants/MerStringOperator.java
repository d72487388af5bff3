package com.dalrator.sdk.beans.merchants;

/**
 * Walks a server list text and hands out its top-level JSON objects one at a time, so "[{..},{..}]"
 * and "{..}{..}" both give each object's text in order. Braces inside quoted strings do not count.
 */
public class MerStringOperator {
	private String source;
	private int position = 0;

	public MerStringOperator(String source) {
		this.source = source == null ? "" : source;
	}

	public boolean hasNext() {
		return source.indexOf('{', position) >= 0;
	}

	/**
	 * Returns the text from the next "{" to its matching "}" and moves past it. An unclosed object
	 * gives the rest of the text.
	 */
	public String getStringBetweenTag() {
		int start = source.indexOf('{', position);
		if (start < 0) {
			position = source.length();
			return "";
		}
		int depth = 0;
		boolean inString = false;
		for (int i = start; i < source.length(); i++) {
			char c = source.charAt(i);
			if (inString) {
				if (c == '\\') {
					i++;
				} else if (c == '"') {
					inString = false;
				}
			} else if (c == '"') {
				inString = true;
			} else if (c == '{') {
				depth++;
			} else if (c == '}' && --depth == 0) {
				position = i + 1;
				return source.substring(start, i + 1);
			}
		}
		position = source.length();
		return source.substring(start);
	}
}
