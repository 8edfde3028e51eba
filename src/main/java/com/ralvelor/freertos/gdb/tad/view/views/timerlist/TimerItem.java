/*
 * Adapts one model Timer into a timer-list row: getText formats each column for display,
 * getNumValue returns raw numbers where a column has one, and toString joins a fixed set of
 * columns through the superclass with the given separator.
 */
package com.ralvelor.freertos.gdb.tad.view.views.timerlist;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.views.timerlist.Timer;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

public class TimerItem extends TadItem {

	private Timer timer;

	public TimerItem(Timer timer, int index) {
		super(index);
		this.timer = timer;
	}

	@Override
	public String toString(Separator separator) {
		// Export order differs from the view's column order, with NUMBER placed before PERIOD.
		TadColumnId[] columns = { TadColumnId.ID, TadColumnId.NAME, TadColumnId.NUMBER, TadColumnId.PERIOD,
				TadColumnId.STATUS, TadColumnId.CALLBACK };

		return super.toString(columns, separator);
	}

	@Override
	public String getText(TadColumnId columnId) {
		String text;

		try {
			switch (columnId) {
				case ID:
					// Unpadded hex, so an ID of 26 prints as 0x1a.
					text = String.format("0x%x", timer.getId());
				break;
	
				case NAME:
					text = timer.getName();
				break;
	
				case NUMBER:
					// A null number leaves the cell null, not the text "null".
					text = timer.getNumber() != null ? String.format("0x%x", timer.getNumber()) : null;
				break;
	
				case PERIOD:
					text = String.format("%d", timer.getPeriod());
				break;
	
				case STATUS:
					text = timer.getStatus();
				break;
	
				case CALLBACK:
					// Padded to eight hex digits, so 0x1a2b prints as 0x00001a2b; a null callback
					// throws into the catch below.
					text = String.format("%s (0x%08x)", timer.getCallback().getName(), timer.getCallback().getAddress());
				break;
	
				default:
					return null;
			}

		} catch (NullPointerException e) {
			// Logged with the column name, and the cell becomes null instead of breaking the row.
			Logger.exception(e, String.format(Texts.get("Exception.WhileGetTextColumn"), columnId.toString()));
			return null;
		}
		return text;
	}

	@Override
	public Long getNumValue(TadColumnId columnId) {
		switch (columnId) {
			case ID:
				return (long) timer.getId();

			case NUMBER:
				return timer.getNumber();

			case CALLBACK:
				// No callback gives 0 here, whereas getText yields null for the same case.
				return timer.getCallback() != null ? timer.getCallback().getAddress() : 0;
		}
		// NAME, PERIOD and STATUS fall through to null.
		return null;
	}

}
