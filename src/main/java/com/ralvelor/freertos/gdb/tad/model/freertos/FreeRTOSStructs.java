package com.ralvelor.freertos.gdb.tad.model.freertos;

/**
 * Defines the names of FreeRTOS related types (structs) in the ELF file.
 *
 */
public abstract class FreeRTOSStructs {

	/**
	 * Type for list items.
	 */
	public static final String LIST_ITEM = "xLIST_ITEM";
	
	
	/**
	 * TCB type. The real name of the struct is taken.
	 */
	public static final String TCB = "tskTaskControlBlock"; //$NON-NLS-1$

	
	/**
	 * Queue type. The real name of the struct is taken.
	 */
	public static final String QUEUE = "QueueDefinition"; //$NON-NLS-1$
	
	
	/**
	 * Queue registry type.
	 */
	public static final String QUEUE_REGISTRY_ITEM= "QUEUE_REGISTRY_ITEM"; //$NON-NLS-1$
	
	
	/**
	 * Software timer type.
	 */
	public static final String TIMER= "tmrTimerControl"; //$NON-NLS-1$
	
	
	/**
	 * Heap block type.
	 */
	public static final String HEAP_BLOCK = "A_BLOCK_LINK"; //$NON-NLS-1$
	
	
	/**
	 * Heap region type.
	 */
	public static final String HEAP_REGION = "HeapRegion"; //$NON-NLS-1$
}
