/*
 * Holds only the server's timestamp string, which is null until set. It has no table annotation,
 * so it is not stored as a row.
 */
package com.selbeza.data;

/**
 * What every server answer carries beside its data: the server's timestamp, which a refresh gives
 * to each item it stores.
 */
public class Info {

	private String timestamp;

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getTimestamp() {
		return timestamp;
	}

}
