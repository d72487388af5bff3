package com.dalrator.sdk.tools.aes;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding, zero IV) with Base64 output, for the PIN sent to the backend.
 */
public class AES256Cipher {

	/** The 32-byte key shared with the backend, used when the caller gives none. */
	public static final String DEFAULT_KEY = "dalrator-pin-transport-key-0032b";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * Encrypts the text; the Base64 result has a line break every 76 characters.
	 */
	public static String AES_Jiami(String text, String key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					new SecretKeySpec((key != null ? key : DEFAULT_KEY).getBytes(UTF8), "AES"),
					new IvParameterSpec(new byte[16]));
			return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.DEFAULT);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
