package com.adventnet.security.crypto;

/**
 * A pluggable encryption of the password, named by CRYPTO_CLASS.
 */
public interface CryptoGraphAPI {
	public String enCrypt(String plain);
}
