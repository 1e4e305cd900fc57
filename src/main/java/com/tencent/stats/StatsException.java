/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package com.tencent.stats;

/**
 * Thrown when the statistics cannot start.
 */
public class StatsException extends Exception {
	private static final long serialVersionUID = 1L;

	public StatsException(String message) {
		super(message);
	}
}
