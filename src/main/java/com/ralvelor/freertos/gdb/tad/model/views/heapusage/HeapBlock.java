package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

/**
 * Heap Usage view block allocation.
 *
 */
public class HeapBlock {
	private long start;
	private long end;
	private long size;
	private HeapBlockStatus status;
	private String details;

	/**
	 * @param start block start (offset), end = start + size - (size == 0 ? 0 : 1)
	 * @param size block size
	 * @param status allocation block status
	 * @param details details
	 */
	public HeapBlock(long start, long size, HeapBlockStatus status, String details) {
		this.start = start;
		// The end is inclusive: start 0x100 with size 16 gives 0x10F. Size 0 gives an end equal to
		// start.
		this.end = start + size - (size == 0 ? 0 : 1);
		this.size = size;
		this.status = status;
		this.details = details;
	}

	public HeapBlock(long start, long size, HeapBlockStatus status) {
		this(start, size, status, null);
	}

	public String getDetails() {
		return details;
	}

	public long getStartAddress() {
		return start;
	}
	/**
	 * The setters change one field each. The end is not recomputed when start or size changes.
	 */
	public void setStartAddress(long start) {
		this.start = start;
	}

	public long getEndAddress() {
		return end;
	}
	public void setEndAddress(long end) {
		this.end = end;
	}

	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}

	public HeapBlockStatus getStatus() {
		return status;
	}
	public void setStatus(HeapBlockStatus status) {
		this.status = status;
	}
}
