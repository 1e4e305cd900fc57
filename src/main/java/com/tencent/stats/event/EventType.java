/*
 * Maps each event kind to a fixed number returned by getValue, for example CUSTOM gives 4.
 */
package com.tencent.stats.event;

/**
 * Kind of an event, written as its number under "et".
 */
public enum EventType {
	PAGE_VIEW(1), SESSION_ENV(2), ERROR(3), CUSTOM(4);

	private final int value;

	EventType(int value) {
		this.value = value;
	}

	public final int getValue() {
		return value;
	}
}
