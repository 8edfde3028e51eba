/*
 * Direction a stack grows in memory, or UNKNOWN when undetermined.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

public enum TaskStackGrowth {
	UNKNOWN,
	DOWN,
	UP
}
