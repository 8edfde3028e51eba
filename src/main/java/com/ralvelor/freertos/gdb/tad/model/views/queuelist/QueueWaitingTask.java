package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

/**
 * QueueWaitingTask stores all available information about the task in waiting list for
 * the associated queue.
 *
 */
public class QueueWaitingTask {
	private long address;
	private String name;
	private int count;

	public QueueWaitingTask(long address, String name, int count) {
		this.address = address;
		this.name = name;
		this.count = count;
	}

	/**
	 * An empty entry: address 0, no name, count 0.
	 */
	public QueueWaitingTask() {
		this(0, null, 0);
	}

	public long getAddress() {
		return address;
	}
	public int getCount() {
		return count;
	}
	public String getName() {
		return name;
	}
}
