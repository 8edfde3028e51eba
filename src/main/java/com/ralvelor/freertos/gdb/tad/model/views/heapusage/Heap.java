package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

import java.util.LinkedList;
import java.util.List;

/**
 * FreeRTOS dynamic heap representation.
 *
 */
public class Heap extends HeapRegion {
	/** heap_5.c specific. */
	private List<HeapRegion> heap5regions;
	/** Heap type (determines used heap implementation). */
	private HeapType type;
	/** Heap_4.c specific, end address of the heap. */
	private long end;
	/** Actual heap free size. */
	private long free;
	/** Heap_4.c specific, the minimum ever size of the free (unused) heap. */
	private long minFree;

	/**
	 * start stays 0 and used stays null until their setters run.
	 */
	public Heap(HeapType type) {
		this.type = type;
		this.heapBlocks = new LinkedList<>();
		this.heap5regions = new LinkedList<>();
		this.free = 0;
		this.minFree = 0;
	}

	public HeapType getType() {
		return type;
	}

	public long getHeapStart() {
		return start;
	}
	public void setHeapStart(long heapStart) {
		this.start = heapStart;
	}

	/**
	 * The stored end is separate from getEndAddress, which still derives start + size - 1 from the
	 * region size field.
	 */
	public long getHeapEnd() {
		return end;
	}
	public void setHeapEnd(long heapEnd) {
		this.end = heapEnd;
	}

	/**
	 * Heap keeps free as its own field instead of deriving it from size.
	 */
	@Override
	public long getFree() {
		return free;
	}
	public void setFree(long free) {
		this.free = free;
	}

	public void setMinFree(long minFree) {
		this.minFree = minFree;
	}
	public long getMinFree() {
		return minFree;
	}

	/**
	 * The total is used plus free. setUsed must run first, because unboxing a null used throws.
	 */
	@Override
	public long getSize() {
		return used + free;
	}

	public List<HeapRegion> getHeap5regions() {
		return heap5regions;
	}
	public void setHeap5regions(List<HeapRegion> heap5regions) {
		this.heap5regions = heap5regions;
	}
}
