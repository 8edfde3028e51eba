/*
 * Relative column width; TadColumn.getWeight turns these into 2, 5, 10 and 15.
 */
package com.ralvelor.freertos.gdb.tad.view.column;

public enum TadColumnWeight
{
	NARROW,
	SMALL,
	NORMAL,
	WIDE
}
