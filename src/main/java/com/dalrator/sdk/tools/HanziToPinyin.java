package com.dalrator.sdk.tools;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Turns Chinese text into pinyin, one token per character (other text is kept as one token).
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;

	private final Transliterator transliterator = Transliterator
			.getInstance("Han-Latin/Names; Latin-ASCII; Any-Lower");

	public static class Token {
		/** The pinyin of a Chinese character, else the text itself. */
		public String target;
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		if (input == null) {
			return tokens;
		}
		StringBuilder other = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
				addToken(tokens, other);
				other.append(transliterator.transliterate(String.valueOf(c)));
				addToken(tokens, other);
			} else {
				other.append(c);
			}
		}
		addToken(tokens, other);
		return tokens;
	}

	private static void addToken(ArrayList<Token> tokens, StringBuilder text) {
		if (text.length() > 0) {
			Token token = new Token();
			token.target = text.toString();
			tokens.add(token);
			text.setLength(0);
		}
	}
}
