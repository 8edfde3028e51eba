package com.ralvelor.freertos.gdb.tad.model.views.timerlist;

/**
 * The function a timer calls when it expires: its address and its symbol name.
 */
public class TimerCallback {
	private long address;
	private String name;

	public TimerCallback(long address, String name) {
		this.address = address;
		this.name = name;
	}

	public long getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}
}
