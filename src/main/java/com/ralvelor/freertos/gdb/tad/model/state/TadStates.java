package com.ralvelor.freertos.gdb.tad.model.state;

/**
 * TadStates describes all types of TAD state.
 */
enum TadStates {
	/**
	 * Listed in lifecycle order; TadState.shiftState drives every move between them.
	 */
	NONE,
	DEBUG_STARTED,
	DEBUG_INIT_0,
	DEBUG_INIT_1,
	DEBUG_SUSPENDED,
	DEBUG_RESUMED,
	READY
}
