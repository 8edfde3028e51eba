package com.ralvelor.freertos.gdb.tad.strings;

import com.ralvelor.freertos.gdb.tad.logger.Logger;

import java.util.ResourceBundle;

/**
 * String constants class for the Eclipse plug-in. This class removes the need to hard-code strings. It also makes the
 * task of porting to a different language environment simpler and minimises the risk of making a mistake when using a
 * string over and over.
 */
public class Texts {

	/** Texts bundle. */
	private final static ResourceBundle TEXT_BUNDLE = ResourceBundle.getBundle("com.ralvelor.freertos.gdb.tad.strings.Texts");

	/**
	 * Get a string from the plug-in internal string bundle.
	 * 
	 * @param key bundle key
	 * @return the text, or an empty string if the key is missing
	 */
	public static String get(String key) {
		String result = "";
		// A missing key is logged and the empty result returned, so callers get no exception.
		if (TEXT_BUNDLE.containsKey(key)) {
			result = TEXT_BUNDLE.getString(key);
		} else {
			// "Error.KeyNotFound" must itself exist, or getString throws MissingResourceException
			// here.
			Logger.error(String.format(TEXT_BUNDLE.getString("Error.KeyNotFound"), key));
		}
		return result;
	}
}
