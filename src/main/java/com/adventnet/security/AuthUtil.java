package com.adventnet.security;

import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.security.authentication.AuthenticationException;
import com.adventnet.security.authentication.PasswordEncryptionException;
import com.adventnet.security.authentication.PasswordOneWayEncryptionAPI;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Authentication utils.
 */
public class AuthUtil {
	private static final String ENC = "ISO8859_1";

	private static String PASSWORD_ONEWAY_ENCRYPTION = System
			.getProperty("PASSWORD_ONEWAY_ENCRYPTION");

	private static PasswordOneWayEncryptionAPI onewayEncryption = null;

	/**
	 * Constructor method.
	 */
	AuthUtil() {
	}

	/**
	 * This method returns changes the password into key by appending user name
	 * and given challenge and then applying SHA algorithim to get the
	 * corresponding 160 bit key as a string.
	 *
	 * @param userName
	 *            - Name of the user.
	 * @param password
	 *            - Password,whose SHA in byte[] should be got.
	 * @param challenge -
	 *            Random String.
	 * @return - SHA Key.
	 * @throws AuthenticationException exception
	 */
	@SuppressWarnings("PMD")
	public static String getChallengeKey(String userName, String password,
			String challenge) throws AuthenticationException {
		String pwd = null;
		try {
			// The password is one-way encrypted before hashing. The digest matches the server's
			// only if the server feeds in the same encrypted form at this position.
			pwd = getOneWayEncryptedText(password);
			password = null;
		} catch (PasswordEncryptionException pwdException) {
			throw new AuthenticationException(pwdException.getMessage(),
					pwdException);
		}
		try {
			// "SHA" names SHA-1, so the digest is 20 bytes. The update order (user name, encrypted
			// password, challenge) must match the order used by
			// AuthenticationAPIImpl.getChallenge, or the keys never match.
			MessageDigest md = MessageDigest.getInstance("SHA");
			// This exception is thrown inside the try and caught below, so callers see it as a
			// digest error with this text appended.
			if (userName == null || pwd == null || challenge == null) {
				throw new AuthenticationException(AdventNetResourceBundle
						.getInstance().getString("Parameters are null"));
			}
			byte[] buf = null;
			try {
				// If ISO8859_1 is unavailable this falls back to the platform charset, and both
				// sides must then produce the same bytes.
				buf = userName.getBytes(ENC);
			} catch (Exception exp) {
				buf = userName.getBytes();
			}
			md.update(buf);

			buf = null;
			try {
				buf = pwd.getBytes(ENC);
			} catch (Exception exp) {
				buf = pwd.getBytes();
			}
			md.update(buf);

			buf = null;
			try {
				buf = challenge.getBytes(ENC);
			} catch (Exception exp) {
				buf = challenge.getBytes();
			}
			md.update(buf);
			buf = md.digest();
			return convertToString(buf);
		} catch (Exception e) {
			throw new AuthenticationException(
					AdventNetResourceBundle.getInstance().getString(
							"Exception while calculating the digest :")
							+ e.getMessage());
		}
	}

	/**
	 * To convert the byte array to string.
	 *
	 * @param buf - Byte array.
	 */
	private static String convertToString(byte[] buf) {
		// Each signed byte is written in decimal with no separator, so {-1, 16} gives "-116". The
		// server's key string must be built the same way.
		String keyString = "";
		for (int i = 0; i < buf.length; i++) {
			keyString = keyString + Byte.toString(buf[i]);
		}
		return keyString;
	}

	/**
	 * This function is used to get a "challenge" or a token for authentication.
	 * This function is called by the client when he/she connects to the server.
	 * And the same is sent to the client. The client must then return a password
	 * digest or key using this challenge. For that use the getChallengeKey() and
	 * pass it to the verifyCredentials method.
	 */
	public static String getChallenge() {
		SecureRandom sr = null;

		try {
			String vendor = System.getProperty("java.vendor");

			if (vendor.equalsIgnoreCase("Sun Microsystems Inc.")) {
				sr = SecureRandom.getInstance("SHA1PRNG");
			} else if (vendor.equalsIgnoreCase("IBM Corporation")) {
				sr = SecureRandom.getInstance("IBMSecureRandom");
			} else {
				sr = SecureRandom.getInstance("SHA1PRNG");
			}
		} catch (NoSuchAlgorithmException noalgoexception) {
			// Used only when the named algorithm is not available.
			sr = new SecureRandom();
		}
		// Ten bytes give a string of 10 to 40 characters, one to four per byte.
		byte[] bytearr = new byte[10];
		sr.nextBytes(bytearr);

		return convertToString(bytearr);
	}

	/**
	 * Pads the shorter string with trailing spaces to the longer length and returns {empl, key};
	 * "abc" and "k" give "abc" and "k  ".
	 */
	private static String[] doPadding(String empl, String key) {

		String[] rtnarr = new String[2];
		char[] emplKey = null;
		char[] Key = null;
		if (empl.length() > key.length()) {
			emplKey = empl.toCharArray();
			Key = new char[emplKey.length];
			for (int i = 0; i < emplKey.length; i++) {
				if (i >= key.length()) {
					Key[i] = ' ';
				} else {
					Key[i] = key.charAt(i);
				}
			}
		} else {
			Key = key.toCharArray();
			emplKey = new char[Key.length];
			for (int i = 0; i < emplKey.length; i++) {
				if (i >= empl.length()) {
					emplKey[i] = ' ';
				} else {
					emplKey[i] = empl.charAt(i);
				}
			}
		}
		rtnarr[0] = new String(emplKey);
		rtnarr[1] = new String(Key);
		return rtnarr;
	}

	/**
	 * Both inputs are trimmed, then XORed char by char; the result length is the longer of the
	 * two.
	 */
	public static String encryptString(String empl, String key) {
		empl = empl.trim();
		key = key.trim();
		String[] emplKey = null;
		emplKey = doPadding(empl, key);
		empl = emplKey[0];
		key = emplKey[1];
		char[] emplc = empl.toCharArray();
		char[] keyc = key.toCharArray();
		char[] finalc = new char[emplc.length];
		for (int i = 0; i < emplc.length; i++) {
			finalc[i] = (char) (emplc[i] ^ keyc[i]);
		}
		return new String(finalc);
	}

	/**
	 * XOR with the same padded key undoes encryptString. The trim drops the pad spaces, so "ab"
	 * with key "xyz" decrypts from "ab " back to "ab".
	 */
	public static String decryptString(String empldec, String key) {
		String[] emplKey = null;
		emplKey = doPadding(empldec, key);
		empldec = emplKey[0];
		key = emplKey[1];
		char[] emplc = empldec.toCharArray();
		char[] keyc = key.toCharArray();
		char[] finalc = new char[keyc.length];
		for (int i = 0; i < keyc.length; i++) {
			finalc[i] = (char) (emplc[i] ^ keyc[i]);
		}
		return new String(finalc).trim();
	}

	/**
	 * Accepts only ASCII letters, digits, '_' and '-'; an empty string returns true.
	 */
	public static boolean isValid(String id) {
		int len = id.length();
		for (int i = 0; i < len; i++) {
			char ch = id.charAt(i);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')
					|| (ch >= '0' && ch <= '9') || (ch == '_') || (ch == '-')) {
				// Its fine. do nothing.
			} else {
				return false;
			}
		}
		return true;
	}

	public static PasswordOneWayEncryptionAPI getPasswordEncryptionAPI()
			throws PasswordEncryptionException {
		try {
			// The instance is cached in a static field after the first successful call.
			if (onewayEncryption != null) {
				return onewayEncryption;
			}
			// The property was read once at class load. The named class needs a public no-argument
			// constructor, and any load or cast failure becomes PasswordEncryptionException.
			if (PASSWORD_ONEWAY_ENCRYPTION != null) {
				onewayEncryption = (PasswordOneWayEncryptionAPI) Class
						.forName(PASSWORD_ONEWAY_ENCRYPTION).newInstance();
			} else {
				onewayEncryption = (PasswordOneWayEncryptionAPI) Class.forName(
						"com.adventnet.security.authentication.PasswordEncryptionImpl")
						.newInstance();
			}
		} catch (Exception ex) {
			throw new PasswordEncryptionException(ex.getMessage(), ex);
		}
		return onewayEncryption;
	}

	public static String getOneWayEncryptedText(String plainText)
			throws PasswordEncryptionException {
		String encryptedText = null;
		try {
			onewayEncryption = getPasswordEncryptionAPI();
			if (onewayEncryption != null) {
				encryptedText = onewayEncryption.enCrypt(plainText);
			}
		} catch (Exception ex) {
			throw new PasswordEncryptionException(ex.getMessage(), ex);
		}
		return encryptedText;
	}

}
