package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

import com.ralvelor.freertos.gdb.tad.model.views.TadObject;

import java.util.List;

/**
 * FreeRTOS dynamic memory region representation.
 *
 */
public class HeapRegion extends TadObject {
	/**
	 * Protected so Heap can fill these fields through its own setters and constructor.
	 */
	protected long start;
	protected long size;
	protected Long used;
	protected List<HeapBlock> heapBlocks;

	public HeapRegion(long startAddress, long size) {
		this.start = startAddress;
		this.size = size;
	}

	/**
	 * Leaves start and size at 0 and used null; heapBlocks stays null here.
	 */
	public HeapRegion() {
		this.used = null;
	}

	/**
	 * Each heap should start at its start address, heapBlocks
	 * are ordered from start to end.
	 *
	 * @return start address of the heap
	 */
	public long getStartAddress() {
		return start;
	}

	/**
	 * Each heap should end at its end address,
	 * end address is calculated from startAddress + size - 1
	 *
	 * @return end address of the heap
	 */
	public long getEndAddress() {
		// The end is inclusive: start 0x2000 with size 0x100 gives 0x20FF.
		return start + size - 1;
	}

	/**
	 * Getter for heap size.
	 *
	 * @return heap size
	 */
	public long getSize() {
		return size;
	}

	/**
	 * Actual free heap size which is calculated from heap size - actual usage.
	 *
	 * @return free size
	 */
	public long getFree() {
		// used must be set first, because unboxing a null used throws NullPointerException.
		return size - used;
	}

	/**
	 *
	 * @param used size of used memory
	 */
	public void setUsed(long used) {
		this.used = used;
	}

	/**
	 *
	 * @return null if not available, otherwise integer representation of used memory
	 */
	public Long getUsed() {
		// Null until setUsed is called.
		return used;
	}

	/**
	 * Heap blocks represents allocated and free blocks in linear memory.
	 *
	 * @param heapBlocks list with heap blocks
	 */
	public void setHeapBlocks(List<HeapBlock> heapBlocks) {
		this.heapBlocks = heapBlocks;
	}

	/**
	 * Heap blocks represents allocated and free blocks in linear memory.
	 *
	 * @return list with heap blocks
	 */
	public List<HeapBlock> getHeapBlocks() {
		return heapBlocks;
	}
}
