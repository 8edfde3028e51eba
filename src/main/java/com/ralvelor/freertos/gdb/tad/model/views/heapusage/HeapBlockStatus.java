package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

/**
 * Defines heap allocation status (used for HeapUsage view).
 *
 */
public enum HeapBlockStatus {
	/**
	 * Each HeapBlock is either free or allocated; no third status exists.
	 */
	FREE,
	ALLOCATED
}
