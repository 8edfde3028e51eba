/*
 * Whether a column's cells may be copied; TadColumn.isCopyable treats only COPYABLE as true.
 */
package com.ralvelor.freertos.gdb.tad.view.column;

public enum TadColumnCopyable
{
	COPYABLE, READ_ONLY
}
