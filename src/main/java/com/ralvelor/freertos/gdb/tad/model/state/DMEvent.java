package com.ralvelor.freertos.gdb.tad.model.state;

/**
 * DMEvent (known as debug event) describes when DM is suspended or running.
 */
public enum DMEvent {
	/**
	 * Only the DEBUG_SUSPENDED and DEBUG_RESUMED states check which event arrived.
	 */
	SUSPENDED,
	RESUMED,
}
