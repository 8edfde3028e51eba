/*
 * Adapts one Task read from the debugged target into a row of the task tree. getText, getNumValue,
 * getImage and getTextColour each answer per column from the wrapped Task, and toString passes the
 * eight parent columns to the superclass in display order. Child rows are built once in the
 * constructor from the task's stack data as preformatted strings, so they keep the values the task
 * had at that moment. Text lookups that hit a missing part of the task are logged and return null.
 */
package com.ralvelor.freertos.gdb.tad.view.views.tasklist;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.Task;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskEventObject;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskPriority;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskStack;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;
import com.ralvelor.freertos.gdb.tad.view.items.TadTreeChildItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * TaskItem is tree item  representation of SDK Task.
 */
public class TaskItem extends TadItem {

	/**
	 * Original SDK task instance;
	 */
	private Task task;
	
	/**
	 * Item children
	 */
	private List<TadItem> treeChildren;

	/**
	 * Tree item constructor from SDK task.
	 * 
	 * @param task SDK task object
	 * @param index Index of parent within view
	 */
	public TaskItem(Task task, int index) {
		super(index);
		this.task = task;

		// The list stays empty when the task has no stack, so such a task shows no children.
		treeChildren = new LinkedList<TadItem>();
		
		TaskStack stack = task.getStack();
		if (stack != null)
		{
			// Child indices run consecutively from 1. The optional task-number row shifts the
			// stack rows, so they take 2 to 4 when it is present and 1 to 3 when it is not.
			int i = 1;
			if (task.getTaskNumber() != null) {
				treeChildren.add(new TadTreeChildItem(this, i++, "Task Number", String.format("0x%x", task.getTaskNumber())));
			}
			
			treeChildren.add(new TadTreeChildItem(this, i++, "Stack Base", String.format("0x%08x", stack.getBaseAddress())));
			treeChildren.add(new TadTreeChildItem(this, i++, "Stack Top", String.format("0x%08x", stack.getEndAddress()))); 
			// Overflow is checked before the -1 sentinel, so an overflown stack reads "Stack
			// overflow!" even if its high water mark is unknown.
			treeChildren.add(new TadTreeChildItem(this, i++, "Stack High Water Mark", stack.isOverflown() ? "Stack overflow!" : (stack.getHighWaterMarkAddress() == -1 ? "Unknown" : String.format("0x%08x", stack.getHighWaterMarkAddress()))));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#getTreeChildren()
	 */
	@Override
	public List<? extends TadItem> getTreeChildren() {
		return treeChildren;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#getTextColour()
	 */
	@Override
	public int getTextColour() {
		// Falls back to the superclass colour when the state has not been read.
		return task.getState() != null ? task.getState().getColour() : super.getTextColour();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#toString(com.ralvelor.freertos.gdb.tad.strings.Separator)
	 */
	@Override
	public String toString(Separator separator) {
		return super.toString(new TadColumnId[] {TadColumnId.ID, TadColumnId.NAME, TadColumnId.ADDRESS,
							  TadColumnId.STATE, TadColumnId.PRIORITY, TadColumnId.USAGE_GRAPH, 
							  TadColumnId.EVENT_OBJ, TadColumnId.RUNTIME}, separator);
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#getText(com.ralvelor.freertos.gdb.tad.view.column.TadColumnId)
	 */
	@Override
	public String getText(TadColumnId column) {
		try {		
			switch (column) {
				case ID:
					// A null TCB number leaves the ID cell empty.
					return task.getTCBNumber() != null ? String.format("%d", task.getTCBNumber()) : null;
				case NAME:
					return task.getName();
				case ADDRESS:
					return String.format("0x%08x", task.getAddress());
				case STATE:
					// A null state or priority below throws NullPointerException, which the catch
					// turns into a logged null cell.
					return Auxiliary.capitalize(task.getState().toString());
				case USAGE_GRAPH: {
					// A -1 high water mark means usage cannot be measured, so the cell shows
					// "Unknown" instead of a misleading figure.
					if (task.getStack() != null  && task.getStack().getHighWaterMarkAddress() != -1) {
						return String.format("%s / %s", formatBytes(task.getStack().getUsage()), formatBytes(task.getStack().getSize()));
					}
					
					return "Unknown";
				}
				case PRIORITY: {
					TaskPriority priority = task.getPriority();
					return String.format("%d (%d)", priority.getActual(), priority.getBase());
				}
				case EVENT_OBJ: {
					TaskEventObject event = task.getEventObject(); 
					// An event address of 0 means the task waits on nothing, so the cell is left
					// empty.
					if (event != null && event.getAddress() != 0) {
						
						if (event.getName() == null) {
							// An unnamed event object is shown by address, for example "<unknown
							// text> (0x20001a40)".
							return Texts.get("Error.Unknown") + String.format(" (0x%08x)", event.getAddress());
						}
						
						return String.format("%s (%s)", event.getName(), Auxiliary.capitalize(event.getOperation().toString()));
					}
					return null;
				}
				case RUNTIME: {
				if (task.getTaskRuntime() != null) {
						// If runtime is 500 and getPercentage yields 12.5, the text is "0x1f4
						// (12.5%)".
						return String.format("0x%x (%.1f%%)", task.getTaskRuntime(), Auxiliary.getPercentage(task.getTaskRuntime(), task.getRuntime()));
					}
					return null;
				}
				
			default:
				break;
			}
		}
		catch (NullPointerException e) {
			Logger.exception(e, String.format(Texts.get("Exception.WhileGetTextColumn"), column.toString()));
		}
		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#getNumValue(com.ralvelor.freertos.gdb.tad.view.column.TadColumnId)
	 */
	@Override
	public Long getNumValue(TadColumnId column) {
		switch (column) {
		case ADDRESS:
			return task.getAddress();
		case USAGE_GRAPH:
			if (task.getStack() != null && task.getStack().getHighWaterMarkAddress() != -1) {
				// The percentage is scaled by 100 and truncated to keep two decimals as an
				// integer, so 42.57 becomes 4257.
				return (long)(Auxiliary.getPercentage(task.getStack().getUsage(), task.getStack().getSize()) * 100);
			}
				
			// Unknown stack usage counts as 0 here, while getText shows "Unknown".
			return 0L;
		case PRIORITY:
			return (task.getPriority() != null ? (long)task.getPriority().getActual() : 0);
		case RUNTIME:
				// May return null when runtime statistics were not collected.
				return task.getTaskRuntime();
		default:
			break;
		}
		
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.items.TadItem#getImage(com.ralvelor.freertos.gdb.tad.view.column.TadColumnId)
	 */
	@Override
	public Image getImage(TadColumnId column) {
		
		switch (column) {
		case STATE:
			// Only the state column has an icon.
			return task.getState() != null ? task.getState().getImage() : null;
	
		default:
			break;
		}		
		
		return null;
	}
	
	/**
	 * Gets source task object.
	 * 
	 * @return
	 * 			SDK task object
	 */
	Task getTask() {
		// Package-private so the bar-graph painters in TaskListView can reach the Task behind a
		// row.
		return task;
	}
}
