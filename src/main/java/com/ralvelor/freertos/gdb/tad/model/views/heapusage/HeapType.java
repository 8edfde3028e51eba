package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

/**
 * Defines FreeRTOS dynamic heap type.
 *
 */
public enum HeapType {
	/**
	 * The numbers 0 to 6 map back through valueOf(int); -1 exists only for UNKNOWN.
	 */
	UNKNOWN(-1, "Unknown"),
	/** Tad specific type, for static memory. */
	STATIC_MEMORY(0, "Static memory"),
	/** heap_1.c implementation. */
	HEAP_1 (1, "Heap #1"),
	/** heap_2.c implementation. */
	HEAP_2 (2, "Heap #2"),
	/** heap_3.c implementation. */
	HEAP_3 (3, "Heap #3"),
	/** heap_4.c implementation. */
	HEAP_4 (4, "Heap #4"),
	/** heap_5.c implementation. */
	HEAP_5 (5, "Heap #5"),
	/** newlib implementation. */
	HEAP_NEWLIB  (6, "Newlib");

	private HeapType(int type, String desc) {
		this.type = type;
		this.desc = desc;
	}

	/** Heap number. */
	private int type;
	/** Heap description. */
	private String desc;

	/**
	 * This returns the description, so code needing the constant name must call name().
	 */
	@Override
	public String toString() {
		return desc;
	}

	/**
	 * @param type heap type
	 * @return HeapType
	 */
	public static HeapType valueOf(int type) {
		switch (type) {
			case 0:
				return STATIC_MEMORY;
			case 1:
				return HEAP_1;
			case 2:
				return HEAP_2;
			case 3:
				return HEAP_3;
			case 4:
				return HEAP_4;
			case 5:
				return HEAP_5;
			case 6:
				return HEAP_NEWLIB;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * Getter of heap type.
	 *
	 * @return type
	 */
	public int getType() {
		return type;
	}
}
