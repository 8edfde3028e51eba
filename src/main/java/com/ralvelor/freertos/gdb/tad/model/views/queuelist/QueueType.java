package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

/**
 * QueueType as defines FreeRTOS types of queues, which are also used for Semaphores and Mutexes
 *
 */
public enum QueueType {
	/**
	 * toString returns this display name, such as "Counting Semaphore", not the constant name.
	 */
	QUEUE("Queue"),
	COUNTING_SEMAPHORE("Counting Semaphore"),
	BINARY_SEMAPHORE("Binary Semaphore"),
	RECURSIVE_MUTEX("Recursive Mutex"),
	MUTEX("Mutex");

	private String name;

	private QueueType(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
