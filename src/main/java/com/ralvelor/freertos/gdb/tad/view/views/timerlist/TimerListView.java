/*
 * Defines the timer list as a single-type table view and registers its six columns, each with an
 * id, header, tooltip, width weight and copy flag; TimerItem supplies the cell text for these ids.
 * The title comes from the model's timer-list constant.
 */
package com.ralvelor.freertos.gdb.tad.view.views.timerlist;

import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewType;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnCopyable;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnWeight;

public class TimerListView extends TadView {

	public TimerListView () {
		super(TadViewType.SINGLE);
		
		// Columns are added in display order; an id that TimerItem.getText does not handle would
		// show null cells.
		parentColumns.add(new TadColumn(TadColumnId.ID,       "ID",           "Timer's ID",                                                   TadColumnWeight.SMALL,  TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.NAME,     "Timer Name",   "User defined timer name",                                      TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.PERIOD,   "Period [ticks]",    "Timer period in ticks",                                        TadColumnWeight.SMALL,  TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.STATUS,   "Status",       "Timer status",                                                 TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		// Only this column passes extra arguments, tying it to the FreeRTOSConfig.USE_TRACE
		// option; its values can be null.
		parentColumns.add(new TadColumn(TadColumnId.NUMBER,   "Timer Number", "Timer's ID assigned by trace tools (e.g. FreeRTOS+Trace)",    TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE, null, FreeRTOSConfig.USE_TRACE));
		parentColumns.add(new TadColumn(TadColumnId.CALLBACK, "Callback function", "Function that will be called when the timer expires",    TadColumnWeight.WIDE,   TadColumnCopyable.COPYABLE));
	}


	@Override
	protected TadView getTadView() {
		// The superclass asks for a view, and this view supplies itself.
		return this;
	}

	@Override
	public String getTitle() {
		return TadModel.TIMER_LIST;
	}
}
