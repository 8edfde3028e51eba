package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTaskOperation;

/**
 * The event object a task waits on: the address of the list holding the task's event item, and,
 * when that list belongs to a known queue, the queue's name and the waiting operation.
 */
public class TaskEventObject {
	private long address;
	private String name;
	private QueueWaitingTaskOperation operation;

	public long getAddress() {
		return address;
	}

	public void setAddress(long address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public QueueWaitingTaskOperation getOperation() {
		return operation;
	}

	public void setOperation(QueueWaitingTaskOperation operation) {
		this.operation = operation;
	}
}
