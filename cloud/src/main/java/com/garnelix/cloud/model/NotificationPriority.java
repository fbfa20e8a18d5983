/*
 * Four priority levels, each with a numeric code from 0 (LOW) to 3 (CRITICAL).
 */
package com.garnelix.cloud.model;

public enum NotificationPriority {
	CRITICAL(3),
	ELEVATED(2),
	NORMAL(1),
	LOW(0);

	private final int code;

	NotificationPriority(int code) {
		this.code = code;
	}

	public final int getCode() {
		return (this.code);
	}
}
