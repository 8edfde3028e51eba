/*
 * Holds the data shown for one task in the task list. The name and address are fixed at
 * construction, while state, stack, priority, numbers, runtime and event object are filled in
 * later through setters. Total runtime and stack growth direction are not stored per task but read
 * from the shared FreeRTOS model passed in.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.views.TadObject;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

public class Task extends TadObject {
	private String name;
	private long address;

	/**
	 * Both numbers stay null until setNumber is called, so callers must handle a missing value.
	 */
	private Long number;
	private Long TCBNumber;
	private TaskState state;
	private TaskStack stack;
	private TaskPriority priority;
	private Long taskRuntime;
	private TaskEventObject eventObject;
	private TaskType type;

	private FreeRTOS freeRTOS;

	public Task(String name, long address, FreeRTOS freeRTOS) {
		// A null or empty name becomes the localized unknown text; if that key is missing,
		// Texts.get logs it and returns an empty string.
		this.name = name != null && name.length() > 0 ? name : Texts.get("Error.Unknown");
		this.address = address;
		this.freeRTOS = freeRTOS;
		// New tasks start as BLOCKED user tasks with an empty event object; type has no setter.
		this.state = TaskState.BLOCKED;
		this.number = null;
		this.TCBNumber = null;
		this.eventObject = new TaskEventObject();
		this.type = TaskType.USER;

	}

	public Long getTCBNumber() {
		return TCBNumber;
	}

	public Long getTaskNumber() {
		return number;
	}

	public void setNumber(long number, long TCBNumber) {
		this.number = number;
		this.TCBNumber = TCBNumber;
	}

	public TaskPriority getPriority() {
		return priority;
	}

	public void setPriority(TaskPriority priority) {
		this.priority = priority;
	}

	public TaskState getState() {
		return state;
	}

	public void setState(TaskState state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public long getAddress() {
		return address;
	}

	/**
	 * Only RUNNING counts as active, so READY returns false.
	 */
	public boolean isActive() {
		if (state == TaskState.RUNNING) {
			return true;
		} else {
			return false;
		}
	}

	public TaskStack getStack() {
		return stack;
	}

	public void setStack(TaskStack stack) {
		this.stack = stack;
	}

	public Long getTaskRuntime() {
		return taskRuntime;
	}

	/**
	 * Returns the model's shared total runtime, not this task's own count from getTaskRuntime.
	 */
	public long getRuntime() {
		return freeRTOS.getRuntime();
	}

	public void setTaskRuntime(Long taskRuntime) {
		this.taskRuntime = taskRuntime;
	}

	public TaskStackGrowth getTaskStackGrowth() {
		return this.freeRTOS.getTaskStackGrowth();
	}

	public TaskEventObject getEventObject() {
		return eventObject;
	}

	public void setEventObject(TaskEventObject eventObject) {
		this.eventObject = eventObject;
	}

	public TaskType getType() {
		return type;
	}

}
