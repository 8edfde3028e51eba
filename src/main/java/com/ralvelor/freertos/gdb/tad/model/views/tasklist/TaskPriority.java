/*
 * Pairs a task's base and actual priority, both set once in the constructor.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

public class TaskPriority {
	private int base;
	private int actual;

	public TaskPriority(int base, int actual) {
		this.base = base;
		this.actual = actual;
	}

	public int getBase() {
		return base;
	}

	public int getActual() {
		return actual;
	}
}
