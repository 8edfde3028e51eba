package com.ralvelor.freertos.gdb.tad.controller.timerlist;

import com.ralvelor.freertos.gdb.tad.ReadingException;
import com.ralvelor.freertos.gdb.tad.controller.TadFactory;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryData;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryDataStatus;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.model.readers.MemoryReader;
import com.ralvelor.freertos.gdb.tad.model.readers.VariableReader;
import com.ralvelor.freertos.gdb.tad.model.views.TadValue;
import com.ralvelor.freertos.gdb.tad.model.views.timerlist.Timer;
import com.ralvelor.freertos.gdb.tad.model.views.timerlist.TimerCallback;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * A factory responsible for providing all the data need in the
 * {@link com.ralvelor.freertos.gdb.tad.view.views.timerlist.TimerListView}.
 * The data is returned in {@link Timer} objects.
 *
 */
public class TimerFactory extends TadFactory {

	/** Contains names of active timer lists */
	private final String[] timerLists = { "xActiveTimerList1", "xActiveTimerList2" };

	/** The FreeRTOS object, so we can read options from there */
	private FreeRTOS freeRTOS;

	/**
	 * The TimerFactory constructor.
	 * 
	 * @param memoryReader	The object used for fast memory reading
	 * @param variableReader	The object used for fast variable reading
	 * @param freeRTOS	The FreeRTOS object, so we know which options are enabled.
	 */
	public TimerFactory(MemoryReader memoryReader, VariableReader variableReader, FreeRTOS freeRTOS) {
		super(memoryReader, variableReader, freeRTOS);
		this.freeRTOS = freeRTOS;
	}

	/* (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.controller.TadFactory#getData()
	 */
	public TadFactoryData getData() {
		List<Timer> timers = new LinkedList<>();

		try {
			for (String timerList : timerLists) {
				timers.addAll(readTimersFromList(timerList));
			}

			// Timers from both active lists are merged first and then ordered by ascending id, so
			// the result does not depend on which list a timer sits in.
			Collections.sort(timers, new Comparator<Timer>() {
				@Override
				public int compare(Timer timer1, Timer timer2) {
					if (timer1.getId() < timer2.getId()) {
						return -1;
					} else if (timer1.getId() > timer2.getId()) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		} catch (ReadingException re) {
			Logger.exception(re, re.getSummary());
			// Timers already read before the failure are still returned, together with the ERROR
			// status.
			return new TadFactoryData(timers, TadFactoryDataStatus.ERROR,
					String.format(Texts.get("Error.CouldNotGetFactoryData"), TadModel.TIMER_LIST));
		}

		return new TadFactoryData(timers, TadFactoryDataStatus.SUCCESS, null);
	}

	/**
	 * Reads all the timers from the timer list with name specified in listName.
	 * 
	 * @param listName	The timer list to be read.
	 * @return	List of {@link Timer} objects in the specified timer list.
	 * @throws ReadingException if some variable or field-offset can't be properly read
	 */
	private synchronized List<Timer> readTimersFromList(String listName) throws ReadingException {
		List<Timer> timers = new LinkedList<>();
		long listItemAddress;
		int itemsInTimerList;

		itemsInTimerList = readIntVariableSafely(listName + ".uxNumberOfItems");
		listItemAddress = readLongVariableSafely(listName + ".xListEnd.pxNext");

		// A zero count or a non-positive head pointer both mean there is nothing to walk, so no
		// memory is read through address 0.
		if (itemsInTimerList <= 0 || listItemAddress <= 0) {
			// no timers in list
			return timers;
		}

		long timerAddress;
		long nameAddress;
		Long id;

		// The walk is bounded by the item count read above rather than by reaching xListEnd again.
		for (int i = 0; i < itemsInTimerList; ++i) {
			// pvOwner of each list item holds the address of its timer control block.
			timerAddress = readLongAtAddress(listItemAddress, "xLIST_ITEM", "pvOwner");
			nameAddress = readLongAtAddress(timerAddress, "tmrTimerControl", "pcTimerName");

			/* Timer ID is stored between trace functions, so we should check if trace functions are enabled */
			if(freeRTOS.isMacroEnabled(FreeRTOSConfig.USE_TRACE)) {
				/* Try to read timer ID, but it the read fails, set the trace macro to disabled */
				try {
					id = readLongAtAddress(timerAddress, "tmrTimerControl", "uxTimerNumber");
				} catch(ReadingException re) {
					id = null;
					// Turning USE_TRACE off on the shared FreeRTOS object makes later timers and
					// later refreshes skip this read. This timer keeps a null id.
					freeRTOS.enableMacro(FreeRTOSConfig.USE_TRACE, false);
				}
			} else {
				id = null;
			}

			TadValue callback = readLongAndContextAtAddress(timerAddress, "tmrTimerControl", "pxCallbackFunction");

			// Any non-zero uxAutoReload is shown as auto-reload.
			timers.add(new Timer(timerAddress,
					readTextAtAddress(nameAddress),
					readIntAtAddress(timerAddress, "tmrTimerControl", "pvTimerID"),
					id,
					readLongAtAddress(timerAddress, "tmrTimerControl", "xTimerPeriodInTicks"),
					readIntAtAddress(timerAddress, "tmrTimerControl", "uxAutoReload") == 0 ? false : true,
					new TimerCallback(callback.getValue().longValue(), callback.getContext())));

			// get next list item
			listItemAddress = readLongAtAddress(listItemAddress, "xLIST_ITEM", "pxNext");
		}

		return timers;
	}
}
