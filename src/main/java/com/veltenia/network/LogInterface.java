/*
 * Two levels, each taking a tag plus a format string and arguments that the implementation
 * formats.
 */
package com.veltenia.network;

/**
 * Receives the log lines of HttpClientWrapper.
 */
public interface LogInterface {
	void debug(String tag, String format, Object... args);

	void warn(String tag, String format, Object... args);
}
