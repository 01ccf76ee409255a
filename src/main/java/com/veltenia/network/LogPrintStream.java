/*
 * Writes both levels as single lines to System.out, captured once when the instance is made.
 */
package com.veltenia.network;

import java.io.PrintStream;

/**
 * Logs to standard output: the tag, then the formatted message.
 */
public class LogPrintStream implements LogInterface {
	private final PrintStream out = System.out;

	@Override
	public void debug(String tag, String format, Object... args) {
		// String.format throws when the format and args disagree, e.g. with a stray percent sign
		// in the message.
		out.println(tag + " DEBUG: " + String.format(format, args));
	}

	@Override
	public void warn(String tag, String format, Object... args) {
		out.println(tag + " WARN: " + String.format(format, args));
	}
}
