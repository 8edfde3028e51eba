package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

/**
 * Defines QueueList Queue Item Data Type
 *
 */
public enum QueueDataType {
	/**
	 * QueueData.toString handles HEXADECIMAL in its default branch.
	 */
	BINARY,
	DECIMAL,
	HEXADECIMAL,
	ASCII
}
