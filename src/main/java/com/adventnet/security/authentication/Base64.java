/*
 * Wraps java.util.Base64's basic encoder and decoder; decode throws IllegalArgumentException on
 * characters outside that alphabet.
 */
package com.adventnet.security.authentication;

/**
 * Base64 encoding and decoding.
 */
public class Base64 {
	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}
