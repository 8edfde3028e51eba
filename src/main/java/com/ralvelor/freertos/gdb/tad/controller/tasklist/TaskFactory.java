/*
 * Builds the task list view by walking the FreeRTOS kernel task lists through the debugger
 * readers. getData first stores the running TCB pointer and the cached queue view in fields, then
 * calls readTasksFromList for each ready list and each list in taskLists. readTasksFromList relies
 * on those fields, so they must be set before it runs. Each list entry's owner TCB becomes a Task
 * with its priority, stack usage, trace numbers, the queue it waits on and its runtime. A failed
 * read of an optional TCB field switches off the matching flag on the shared FreeRTOS object.
 */
package com.ralvelor.freertos.gdb.tad.controller.tasklist;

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
import com.ralvelor.freertos.gdb.tad.model.views.TadDataCache;
import com.ralvelor.freertos.gdb.tad.model.views.TadObject;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.Queue;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTask;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTaskOperation;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.Task;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskEventObject;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskPriority;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskStack;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskState;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class TaskFactory extends TadFactory {

	/**
	 * Holds the non-ready lists by state. HashMap iteration order is unspecified, so these lists
	 * are read in no fixed order.
	 */
	private Map<TaskState, String[]> taskLists;
	private FreeRTOS freeRTOS;
	private List<? extends TadObject> queues;
	private TadDataCache dataCache;
	private long runningTaskPtr;
	private final String READY_TASK_LIST = "pxReadyTasksLists";
	/**
	 * Byte value compared with each stack entry to tell untouched stack from used stack.
	 */
	private final int STACK_FILL_BYTE = 0xA5;
	
	public TaskFactory(final MemoryReader memoryReader, final VariableReader variableReader, final FreeRTOS freeRTOS, final TadDataCache dataCache) {
		super(memoryReader, variableReader, freeRTOS);
		this.dataCache = dataCache;
		this.freeRTOS = freeRTOS;
		
		taskLists = new HashMap<TaskState, String[]>();
		taskLists.put(TaskState.BLOCKED, new String[]{"xDelayedTaskList1", "xDelayedTaskList2"});
		taskLists.put(TaskState.READY, new String[]{"xPendingReadyList"});
		taskLists.put(TaskState.SUSPENDED, new String[]{"xSuspendedTaskList"});
	}
	
	@Override
	public synchronized TadFactoryData getData() {
		List<Task> taskItems = new LinkedList<Task>();
		
		long readyTaskList = 0;
		long xLISTSize = 0;
		long numberOfReadyTaskLists = 0;
		
		try {
			readyTaskList = getSize(READY_TASK_LIST);
			xLISTSize = getStructSize("xLIST");
			// The count is the array's bytes divided by xLIST's bytes, e.g. 100 / 20 = 5 priority
			// lists. If either size read fails, the count stays 0 and only the lists in taskLists
			// are read.
			numberOfReadyTaskLists = (readyTaskList > 0 && xLISTSize > 0 ) ? readyTaskList / xLISTSize : 0; 
		} catch (ReadingException e) {
			Logger.error(String.format(Texts.get("Error.CouldNotGetSize"), e.getArgs()));
			Logger.error(Texts.get("Error.CannotDisplayReadyTaskList"));
		}
		
		// Read before any list is walked, so readTasksFromList can mark the matching TCB as
		// RUNNING.
		runningTaskPtr = readLongVariableSafely("pxCurrentTCB");
		
		if (freeRTOS.isMacroEnabled(FreeRTOSConfig.RUNTIME_STATS)) {
			try {
				freeRTOS.setRuntime(readLongVariable("ulTotalRunTime"));
			} catch (ReadingException e) {
				freeRTOS.enableMacro(FreeRTOSConfig.RUNTIME_STATS, false);
			}
		}
		
		// Queues come from the cached queue view, so an event object gets a queue name only if
		// that view holds queues.
		queues = dataCache.getViewTadObjects(TadModel.QUEUE_LIST); 
		
		for(int i = 0; i < numberOfReadyTaskLists; i++) {
			String readFrom = READY_TASK_LIST + "[" + i + "]";
			
			try {
				taskItems.addAll(readTasksFromList(readFrom, TaskState.READY));
			} catch (ReadingException e) {
				// A failing list is logged and skipped, and tasks already taken from other lists
				// are kept.
				Logger.error(String.format(Texts.get("Error.CannotReadFrom"), readFrom));
			}
		}
		for (Map.Entry<TaskState, String[]> listItem : taskLists.entrySet()) {
			for (String listName : listItem.getValue()) {
				try {
					taskItems.addAll(readTasksFromList(listName, listItem.getKey()));
				} catch (ReadingException e) {
					Logger.error(String.format(Texts.get("Error.CannotReadFrom"), listName));
				}
			}
		}
		// Checked after the lists because reading pxEndOfStack may have switched this flag off.
		if (!freeRTOS.isMacroEnabled(FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS)) {
			Logger.error(Texts.get("Info.CouldNotReadEndOfStack"));
		}
		// Tasks without a TCB number follow those with one, in the order the lists were read in,
		// which the stable sort keeps.
		Collections.sort(taskItems, new Comparator<Task>(){
		     public int compare(Task task1, Task task2) {
		    	 // With a null on either side, Boolean.compare(false, true) = -1 puts the numbered
		    	 // task first, and two nulls compare equal.
		    	 if (task1.getTCBNumber() == null || task2.getTCBNumber() == null)
		    		 return Boolean.compare(task1.getTCBNumber() == null, task2.getTCBNumber() == null);
		         if(task1.getTCBNumber() < task2.getTCBNumber())
		        	 return -1;
		         if(task1.getTCBNumber() > task2.getTCBNumber())
		        	 return 1;
		         return 0;
		     }
		});
		return new TadFactoryData(taskItems, TadFactoryDataStatus.SUCCESS, null);
	}
	
	/**
	 * Walks one kernel list from xListEnd.pxNext along pxNext links, taking at most
	 * uxNumberOfItems entries and stopping early at a null item or owner. A ReadingException from
	 * a required field escapes, so the caller gets none of this list's tasks.
	 */
	private synchronized List<Task> readTasksFromList(String listName, TaskState state) throws ReadingException {
		List<Task> taskItems = new ArrayList<Task>();
		
		int numberOfItems = readIntVariable(listName + ".uxNumberOfItems");
		
		long listItemAddress = readLongVariable(listName + ".xListEnd.pxNext");
		int index = 0;
		while (index < numberOfItems && listItemAddress > 0) {
			long ownerAddr = readLongAtAddress(listItemAddress, "xLIST_ITEM", "pvOwner");
			if (ownerAddr == 0) {
				break;
			}
			String name = readTaskName(ownerAddr);
			
			Task task = new Task(name, ownerAddr, freeRTOS);
			
			// Stays 0 when mutexes are off or the base priority cannot be read.
			int basePriority = 0;
			if (freeRTOS.isMacroEnabled(FreeRTOSConfig.USE_MUTEXES)) {
				try {
					basePriority = readIntAtAddress(ownerAddr, "tskTaskControlBlock", "uxBasePriority");
				} catch (ReadingException e) {
					freeRTOS.enableMacro(FreeRTOSConfig.USE_MUTEXES, false);
				}
			}
			task.setPriority(new TaskPriority(basePriority, readIntAtAddress(ownerAddr, "tskTaskControlBlock", "uxPriority")));
			
			long stackBaseAddress = readLongAtAddress(ownerAddr, "tskTaskControlBlock", "pxStack");
			// The stack span is pxStack to pxTopOfStack, with pxEndOfStack taking over the end
			// when that field exists. For example, base 8192 and end 9216 give a 1024-entry block.
			long stackEndAddress = readLongAtAddress(ownerAddr, "tskTaskControlBlock", "pxTopOfStack");
			if (freeRTOS.isMacroEnabled(FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS)) {
				try {
					stackEndAddress = readLongAtAddress(ownerAddr, "tskTaskControlBlock", "pxEndOfStack");
				} catch (ReadingException e) {
					freeRTOS.enableMacro(FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS, false);
				}
			}
			List<Integer> stackMemoryBlock = readMemoryBlock(stackBaseAddress, stackEndAddress - stackBaseAddress);
			if (stackMemoryBlock == null || stackMemoryBlock.isEmpty()) {
				Logger.error(Texts.get("Error.TaskStackDefault"));
				// -1 marks an unknown high-water address when the stack memory could not be read.
				task.setStack(new TaskStack(stackBaseAddress, stackEndAddress, -1, false));
			}
			else {
				// The high-water address is the base plus the number of leading fill entries, e.g.
				// 300 untouched entries at base 8192 give 8492.
				task.setStack(new TaskStack(stackBaseAddress, stackEndAddress, stackBaseAddress + getStackHighWaterMarkBytes(stackMemoryBlock), isStackOverflown(stackMemoryBlock)));
			}
			
			if (freeRTOS.isMacroEnabled(FreeRTOSConfig.USE_TRACE)) {
				try {
					task.setNumber(readLongAtAddress(ownerAddr, "tskTaskControlBlock", "uxTaskNumber"), 
							readLongAtAddress(ownerAddr, "tskTaskControlBlock", "uxTCBNumber"));
				} catch (ReadingException e) {
					freeRTOS.enableMacro(FreeRTOSConfig.USE_TRACE, false);
				}
			}
			
			// pvContainer is the address of the list the task's event item sits in, and it is
			// matched against each queue's waiting-list addresses.
			long eventObjPtr = readLongAtAddress(ownerAddr, "tskTaskControlBlock", "xEventListItem.pvContainer");
			if (eventObjPtr != 0) {
				TaskEventObject eventObject = new TaskEventObject();
				eventObject.setAddress(eventObjPtr);
				if (queues != null && !queues.isEmpty()) {
					search:
					for (TadObject queue : queues) {
						if (!(queue instanceof Queue)) continue;
						for (Map.Entry<QueueWaitingTaskOperation, QueueWaitingTask> waitingTask : ((Queue)queue).getWaitingTasks().entrySet()) {
							if (waitingTask.getValue().getAddress() == eventObjPtr) {
								eventObject.setName(((Queue)queue).getName());
								eventObject.setOperation(waitingTask.getKey());
								// A match ends the scan of that queue only. A later queue with the
								// same list address overwrites the name and operation.
								continue search;
							}
						}
					}
				} 
				task.setEventObject(eventObject);
			}
			
			if (freeRTOS.isMacroEnabled(FreeRTOSConfig.RUNTIME_STATS)) {
				task.setTaskRuntime(readLongAtAddress(ownerAddr, "tskTaskControlBlock", "ulRunTimeCounter"));
			}
			// Pointer equality with pxCurrentTCB overrides the list's own state.
			task.setState(ownerAddr == runningTaskPtr ? TaskState.RUNNING : state);
			
			taskItems.add(task);
			
			// The index check bounds the walk to uxNumberOfItems steps, even if the links loop.
			listItemAddress = readLongAtAddress(listItemAddress, "xLIST_ITEM", "pxNext");
			index++;
		}
		return taskItems;
	}
	
	// Counts the leading entries that still hold the stack fill pattern
	private long getStackHighWaterMarkBytes(List<Integer> memory) {
		long freeBytesCount = 0;
		
		ListIterator<Integer> iter = memory.listIterator();
		// Counting stops at the first non-fill entry, e.g. 0xA5, 0xA5, 0x00, 0xA5 counts 2.
		while(iter.hasNext() && iter.next() == STACK_FILL_BYTE) {
			freeBytesCount++;
		}
		
		return freeBytesCount;
	}

	// The stack counts as overflown when any of the first 16 entries lost the fill pattern
	private boolean isStackOverflown(List<Integer> memory) {
		for (int i = 0; i < 16; i++) {
			// Each Integer entry is unboxed for the comparison with the int fill value.
			if (memory.get(i) != STACK_FILL_BYTE)
				return true;
		}
		return false;
	}
}
