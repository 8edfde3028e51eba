package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

/**
 * Defines type of queue waiting task operation.
 *
 */
public enum QueueWaitingTaskOperation {
	/**
	 * Each value is the name of the FreeRTOS queue member that holds that waiting list.
	 */
	TX("xTasksWaitingToSend"),
	RX("xTasksWaitingToReceive");

	private String value;

	private QueueWaitingTaskOperation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
