/*
 * Holds one timer's data as a row model for a timer list. The constructor sets every field, and
 * getters only read them. getStatus derives the display text from the auto-reload flag.
 */
package com.ralvelor.freertos.gdb.tad.model.views.timerlist;

import com.ralvelor.freertos.gdb.tad.model.views.TadObject;

public class Timer extends TadObject {
    private long address;
    private String name;
    private int id;
    /**
     * Boxed, so unlike the other fields it may be null, and getNumber returns that null unchanged.
     */
    private Long number;
    private long periodInTicks;
    private boolean autoReload;
    private TimerCallback callback;

    public Timer(long address, String name, int id, Long number, long periodInTicks, boolean autoReload, TimerCallback callback) {
	this.address = address;
	this.name = name;
	this.id = id;
	this.number = number;
	this.periodInTicks = periodInTicks;
	this.autoReload = autoReload;
	this.callback = callback;
    }

    public long getAddress() {
	return address;
    }

    public String getName() {
	return name;
    }

    public int getId() {
	return id;
    }

    public Long getNumber() {
	return number;
    }

    /**
     * Returns the raw tick count with no conversion to time units.
     */
    public long getPeriod() {
	return periodInTicks;
    }

    public boolean isAutoReload() {
	return autoReload;
    }
    
    public TimerCallback getCallback() {
	return callback;
    }

    /**
     * The status text shown in the Status column.
     */
    public String getStatus() {
	// true gives "Auto-reload" and false gives "One-shot", so the column shows exactly two values.
	return autoReload ? "Auto-reload" : "One-shot";
    }

}
