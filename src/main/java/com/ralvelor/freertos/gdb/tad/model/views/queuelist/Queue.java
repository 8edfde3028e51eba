/*
 * Holds one snapshot of a kernel queue object, which by its type may also be a semaphore or mutex.
 * The constructor takes the counters and pointers and derives the byte size of the stored items.
 * The item list is attached afterwards through setData. Waiting tasks are kept in a map with at
 * most one entry per operation.
 */
package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

import com.ralvelor.freertos.gdb.tad.model.views.TadObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue stores all available information for Queue, Semaphores, Mutexes etc..
 *
 */
public class Queue extends TadObject {
	private String name;
	/** Address of kernel Queue handle. */
	private long address;
	private QueueType type;
	private long currentLength;
	private long maxLength;
	private int dataItemSize;
	private int dataSize;
	/**
	 * Null until setData is called, because the constructor does not fill it.
	 */
	private List<QueueData> data;
	/** Mapping of waiting task lists. */
	private Map<QueueWaitingTaskOperation, QueueWaitingTask> waitingTasks;
	private long writeTo;
	private long readFrom;
	private long head;
	private long tail;

	public Queue(long address, String name, long maxLength, long currentLength, int dataItemSize, long head, long tail, long readFrom, long writeTo) {
		this.address = address;
		this.name = name;
		this.maxLength = maxLength;
		this.currentLength = currentLength;
		this.dataItemSize = dataItemSize;
		this.head = head;
		this.tail = tail;
		this.readFrom = readFrom;
		this.writeTo = writeTo;
		// Bytes currently held is item count times item size, or 0 when either is not positive;
		// for example, 3 items of 4 bytes gives 12.
		this.dataSize = (int) ((currentLength > 0 && dataItemSize > 0) ? (currentLength * dataItemSize) : 0);
		this.waitingTasks = new HashMap<>();
	}

	public String getName() {
		return name;
	}

	public long getAddress() {
		return address;
	}

	public long getHead() {
		return head;
	}

	public long getTail() {
		return tail;
	}

	public long getWriteTo() {
		return writeTo;
	}

	public long getReadFrom() {
		return readFrom;
	}

	public void setType(QueueType type) {
		this.type = type;
	}

	public QueueType getType() {
		return type;
	}

	public long getCurrentLength() {
		return this.currentLength;
	}

	public long getMaxLength() {
		return this.maxLength;
	}

	public int getDataItemSize() {
		return this.dataItemSize;
	}

	public int getDataSize() {
		return this.dataSize;
	}

	public List<QueueData> getData() {
		return this.data;
	}
	public void setData(List<QueueData> data) {
		this.data = data;
	}

	public Map<QueueWaitingTaskOperation, QueueWaitingTask> getWaitingTasks() {
		return waitingTasks;
	}

	public void addWaitingTask(QueueWaitingTaskOperation type, QueueWaitingTask waitingTask) {
		// Putting a second task for the same operation replaces the first.
		waitingTasks.put(type, waitingTask);
	}
}
