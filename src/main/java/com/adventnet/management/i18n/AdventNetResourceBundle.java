package com.adventnet.management.i18n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the security messages: the text of a key from the bundle
 * com.adventnet.management.i18n.Messages, or the key itself when the bundle
 * or the key is absent.
 */
public class AdventNetResourceBundle {
	/**
	 * A missing bundle leaves this null after construction, so every later lookup answers the key
	 * itself.
	 */
	private static final String BUNDLE = "com.adventnet.management.i18n.Messages";

	private static AdventNetResourceBundle instance;

	private ResourceBundle bundle;

	private AdventNetResourceBundle() {
		try {
			bundle = ResourceBundle.getBundle(BUNDLE);
		} catch (MissingResourceException e) {
			bundle = null;
		}
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized AdventNetResourceBundle getInstance() {
		if (instance == null) {
			instance = new AdventNetResourceBundle();
		}
		return instance;
	}

	public String getString(String key) {
		// A null key is answered as null instead of reaching ResourceBundle.getString, which
		// rejects null.
		if (bundle == null || key == null) {
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
