/*
 * Marks a task as belonging to the RTOS itself or to user code.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

public enum TaskType {
	RTOS,
	USER
}
