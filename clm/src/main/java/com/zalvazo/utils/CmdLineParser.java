/*
 * Parses arguments as pairs of an option and its value: options are registered with
 * addStringOption, then parse fills a map, and getOptionValue reads a value back by the Option
 * handle. Every argument in an odd position must name a known option and be followed by a value,
 * otherwise OptionException is thrown. A repeated option keeps only its last value.
 */
package com.zalvazo.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Parses options given as "-x value" or "--longName value".
 */
public class CmdLineParser {

	/**
	 * Has no equals or hashCode, so the values map finds an entry only through the same handle
	 * that addStringOption returned.
	 */
	public static class Option {
		private char shortForm;
		private String longForm;

		private Option(char shortForm, String longForm) {
			this.shortForm = shortForm;
			this.longForm = longForm;
		}
	}

	/** An unknown option, or one without its value. */
	public static class OptionException extends Exception {
		private OptionException(String message) {
			super(message);
		}
	}

	private List options = new ArrayList();

	private Map values = new HashMap();

	public Option addStringOption(char shortForm, String longForm) {
		Option option = new Option(shortForm, longForm);
		options.add(option);
		return option;
	}

	public void parse(String[] args) throws OptionException {
		for (int i = 0; i < args.length; ++i) {
			Option option = findOption(args[i]);
			if (option == null)
				throw new OptionException("unknown option " + args[i]);
			if (i + 1 == args.length)
				throw new OptionException("option " + args[i] + " needs a value");
			// The pre-increment consumes the value: for ["-i", "a.xml"], "a.xml" is stored and the
			// loop ends with i at 2.
			values.put(option, args[++i]);
		}
	}

	private Option findOption(String arg) {
		for (Iterator i = options.iterator(); i.hasNext(); ) {
			Option option = (Option )i.next();
			// The first registered option that matches wins when two share a form.
			if (arg.equals("-" + option.shortForm) || arg.equals("--" + option.longForm))
				return option;
		}
		return null;
	}

	/** The value given for the option, or null. */
	public Object getOptionValue(Option option) {
		return values.get(option);
	}
}
