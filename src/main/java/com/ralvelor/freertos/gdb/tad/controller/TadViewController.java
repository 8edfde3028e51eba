package com.ralvelor.freertos.gdb.tad.controller;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.model.IDataListener;
import com.ralvelor.freertos.gdb.tad.model.ITadModelListener;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.views.TadObject;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.Heap;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.Queue;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.Task;
import com.ralvelor.freertos.gdb.tad.model.views.timerlist.Timer;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;
import com.ralvelor.freertos.gdb.tad.view.views.heapusage.HeapItem;
import com.ralvelor.freertos.gdb.tad.view.views.queuelist.QueueItem;
import com.ralvelor.freertos.gdb.tad.view.views.tasklist.TaskItem;
import com.ralvelor.freertos.gdb.tad.view.views.timerlist.TimerItem;

import java.util.LinkedList;
import java.util.List;

/***************************************************************************//**
 *
 * @brief The Class TadViewController is used to control views directly.   
 * 
 ******************************************************************************/
public class TadViewController implements ITadModelListener, IDataListener {

	/** The TAD view hold by controller. */
	private TadView view;
	
	/** The tad model. */
	private final TadModel tadModel;
	
	/** The previous data. */
	private Object previousData;

	/**
	 * Instantiates a new TAD data view controller. Also register the listener to the tadModel
	 * @param view the view
	 */
	public TadViewController(TadView view) {
		// The plugin must already be started. The model is fetched once, so this controller stays
		// with that instance even after the plugin restarts.
		this.tadModel = Activator.getTadModel();
		this.view = view;
		// Registering here means the model keeps this controller alive until dispose removes it.
		tadModel.addListener(this);
	}
	
	/**
	 * Request data refresh
	 */
	public void requestData() {
		tadModel.requestViewData(this, view.getTitle());
	}
	
	/**
	 * Is data are ready?
	 *
	 * @return true, if is data ready
	 */
	public boolean isDataReady() {
		return tadModel.getDataCache().isViewDataReady(view.getTitle());
	}
	
	/**
	 * Release the resources
	 */
	public void dispose() {
		tadModel.removeListener(this);
	}
	
	/**
	 * The reaction for the event when debugger has suspended.
	 */
	@Override
	public void debuggerSuspended() {
		// Only visible, unpaused views fetch data on suspend. Hidden or paused views keep their
		// earlier contents.
		if (view != null && view.isVisible() && !view.isViewPaused()) {
			view.showProgressBar();
			view.enableAllActions(true);
			requestData();
		}
	}

	/**
	 * The reaction for the event when debugger has terminated.
	 */
	@Override
	public void debuggerTerminated() {
		if (view != null) {
			view.showTadView();
			view.clearData();
			view.enableAllActions(false);
			view.enableAllViewers(false);
		}
	}

	/**
	 * The reaction for the event when debugger has resumed.
	 */
	@Override
	public void debuggerResumed() {
		if (view != null && !view.isViewPaused()) {
			view.enableAllViewers(false);
		}
	}
	
	/**
	 * The reaction for the event when new debugger session has been created.
	 */
	@Override
	public void debuggerSessionCreated() {
		if (view != null) {
			view.clearData();
			view.enableAllViewers(false);
		}
	}
	
	/**
	 * This event has been triggered when RTOS data are corrupted.
	 */
	@Override
	public void dataCorrupted() {
		if (view != null) {
			view.showTadView();
			view.refreshData(null, false);
		}
	}

	/**
	 * This event has been triggered when data are empty (or non-existent).
	 *
	 * @param data the data
	 */
	@Override
	public void dataEmpty(TadFactoryData data) {
		// Unlike the other handlers, this one has no null check, so both view and data must be
		// non-null here.
		view.showMessage(data.getStatus(), data.getMessage());
		view.enableAllViewers(false);
	}

	/**
	 * This event has been triggered when data are ready in data listener.
	 *
	 * @param data the data
	 */
	@Override
	public void dataReady(TadFactoryData data) {
		
		if (view != null && data != null && data.isValid() && data.getStatus() == TadFactoryDataStatus.SUCCESS) {
			// This is an identity check. The same data object delivered twice is skipped, but an
			// equal new object is rendered again.
			if (previousData == data) {
				return;
			} else {
				previousData = data;
			}
			
			List<TadItem> tadItemList = new LinkedList<TadItem>();
			// Row numbers start at 1 and go up for every object, including ones skipped by the
			// default case.
			int i = 1;
			for (TadObject tadObject : data.getTadObjects()) {
				
				// The title must match one of these strings exactly, or the list stays empty and
				// the viewers are disabled. Each cast throws ClassCastException if the object type
				// does not fit the title.
				switch (view.getTitle()) {
				case TadModel.TASK_LIST:
					tadItemList.add(new TaskItem((Task)tadObject, i));
					break;
				case TadModel.QUEUE_LIST:
					tadItemList.add(new QueueItem((Queue)tadObject, i));
					break;
				case TadModel.TIMER_LIST:
					tadItemList.add(new TimerItem((Timer)tadObject, i));
					break;
				case TadModel.HEAP_USAGE:
					// Heap rows take no row number.
					tadItemList.add(new HeapItem((Heap)tadObject));
					break;
				default:
					break;
				}
				i++;
			}
			
			// The list is never null here. The flag is false only when no item was built, for
			// example when the title is unknown.
			boolean enabled = (tadItemList != null && !tadItemList.isEmpty());
			
			view.refreshData(tadItemList, enabled);
			view.showTadView();
			view.enableAllViewers(enabled);
		}
	}
}
