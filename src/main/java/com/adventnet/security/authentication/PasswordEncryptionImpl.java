package com.adventnet.security.authentication;

import java.security.MessageDigest;

/**
 * The default one-way password encryption: the SHA digest of the password,
 * Base64 encoded.
 */
public class PasswordEncryptionImpl implements PasswordOneWayEncryptionAPI {
	public String enCrypt(String pwd) throws PasswordEncryptionException {
		try {
			// "SHA" is SHA-1. Its 20-byte digest gives 28 Base64 characters.
			MessageDigest md = MessageDigest.getInstance("SHA");
			return Base64.encodeBytes(md.digest(pwd.getBytes("UTF8")));
		} catch (Exception e) {
			// A null password fails too and is wrapped here.
			throw new PasswordEncryptionException(e.getMessage(), e);
		}
	}
}
