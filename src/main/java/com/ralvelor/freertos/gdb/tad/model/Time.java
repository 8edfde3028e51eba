package com.ralvelor.freertos.gdb.tad.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** The enumeration of various time formats to be used around the Task Aware Debugging tool.*/
public enum Time {

    /** "HH:mm" time format which displays minutes. */
    MINUTES("HH:mm"),

    /** "HH:mm:ss" time format which displays seconds. */
    SECONDS("HH:mm:ss"),

    /** "HH:mm:ss.SS" time format which displays milliseconds.*/
    MILLISECONDS("HH:mm:ss.SS"),

    /** "yyMMdd_HHmmss" time format which is used for save log file.*/
    SAVE_FORMAT("yyMMdd_HHmmss");

    private String format;

    private Time(String format) {
        this.format = format;
    }

    /** Converts the enum to the string.
     * 
     * @return String of the enumeration
     */
    @Override
    public String toString() {
        // Formats the current time on each call, not the constant's name. A new formatter per call
        // avoids sharing a SimpleDateFormat between threads. "SS" shows 7 ms as 07.
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }
}
