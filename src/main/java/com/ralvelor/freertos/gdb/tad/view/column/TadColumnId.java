/*
 * One constant per kind of column a tree view can show, returned by TadColumn.getId to identify a
 * column.
 */
package com.ralvelor.freertos.gdb.tad.view.column;

public enum TadColumnId
{
	ID,
	NAME,
	ADDRESS,
	ADDRESS_START,
	ADDRESS_END,
	TYPE,
	STATE,
	SIZE,
	NUMBER,
	USAGE,
	USAGE_GRAPH,
	HIGHWATERMARK,
	HIGHWATERMARK_GRAPH,
	PRIORITY,
	EVENT_OBJ,
	RUNTIME,
	LENGTH,
	TX_WAITING,
	RX_WAITING,
	DATA_BYTES,
	DATA_HEX,
	DATA_BIN,
	DATA_TEXT,
	DETAILS,
	FREE_SPACE,
	PERIOD,
	STATUS,
	CALLBACK
}
