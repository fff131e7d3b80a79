package com.sydedor.AdPublisher;

/**
 * Stand-in: the hidden strings of ServerUrls and BannerUrls are not decoded
 * here. decode returns the given text as it is, so those URLs come out as the
 * (empty) text that the callers pass in.
 */
public class StringCipher {

	public static String decode(String text, int key) {
		return text;
	}
}
