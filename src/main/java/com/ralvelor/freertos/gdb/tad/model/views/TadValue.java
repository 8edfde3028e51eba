package com.ralvelor.freertos.gdb.tad.model.views;

import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is Java representation for MI values, to prepare value and context section of
 * MI Value. It is required by many kernel parsers.
 */
public class TadValue {
	// VALUE<context>
	private Long value;
	private String context;

	/**
	 * The first token must be plain decimal, 0x/# hex or leading-zero octal. "0x10 <buf>" gives 16
	 * and "buf". "0x10<buf>" leaves value null.
	 */
	public TadValue(String viewValue) {
		Pattern valuePattern = Pattern.compile("^[^\\s]+");
		Matcher matcher = valuePattern.matcher(viewValue);
		if (matcher.find()) {
			try {
				value = Long.decode(matcher.group(0));
			} catch (NumberFormatException ex) {
				value = null;
			}
		}
		Pattern contextPattern = Pattern.compile("\\<([^>]+)\\>");
		matcher = contextPattern.matcher(viewValue);
		if (matcher.find()) {
			context = matcher.group(1);
		} else {
			// A missing context falls back to a fixed text, so context is never null.
			context =  Texts.get("Error.Unknown");
		}
	}

	public Long getValue() {
		return value;
	}

	public String getContext() {
		return context;
	}
}
