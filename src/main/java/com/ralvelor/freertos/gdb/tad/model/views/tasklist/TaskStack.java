/*
 * Describes a task stack by three addresses and an overflow flag, and derives size and usage by
 * subtraction.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

public class TaskStack {
	private long baseAddress;
	private long endAddress;
	private long highWaterMarkAddress;
	private boolean stackOverflow;
	
	public TaskStack(long baseAddress, long endAddress, long highWaterMarkAddress, boolean stackOverflow) {
		this.baseAddress = baseAddress;
		this.endAddress = endAddress;
		this.highWaterMarkAddress = highWaterMarkAddress;
		this.stackOverflow = stackOverflow;
	}

	public long getBaseAddress() {
		return baseAddress;
	}

	public long getEndAddress() {
		return endAddress;
	}
	
	public long getHighWaterMarkAddress() {
		return highWaterMarkAddress;
	}
	
	/**
	 * Has no check of order, so an end below the base gives a negative size.
	 */
	public long getSize() {
		return (endAddress-baseAddress);
	}
	
	/**
	 * Measured back from the end, e.g. end 0x2000 and high-water mark 0x1F00 give 0x100 used.
	 */
	public long getUsage() {
		return (endAddress-highWaterMarkAddress);
	}

	public boolean isOverflown() {
		return stackOverflow;
	}
	
}
