/*
 * Holds three timer flags, given directly or unpacked from a status bit field.
 */
package com.ralvelor.freertos.gdb.tad.model.views.timerlist;

public class TimerStatus {
	boolean active;
	boolean staticallyAllocated;
	boolean autoReload;
	
	public TimerStatus(boolean active, boolean staticallyAllocated, boolean autoReload) {
		this.active = active;
		this.staticallyAllocated = staticallyAllocated;
		this.autoReload = autoReload;
	}

	/**
	 * Bit 0 is active, bit 1 static allocation and bit 2 auto-reload; e.g. status 5 gives active
	 * and auto-reload only.
	 */
	public TimerStatus(int status) {
		this.active 				= (status & 0b1) 	> 0;
		this.staticallyAllocated 	= (status & 0b10) 	> 0;
		this.autoReload 			= (status & 0b100)	> 0;
	}
	
}
