/*
 * Defines the columns of the task list view. Each column pairs a TadColumnId, which TaskItem uses
 * to pick the cell text and value, with a header, tooltip, width weight and copy mode. Some
 * columns also take a FreeRTOS configuration macro. The stack usage and runtime columns use
 * anonymous TadBarGraphProvider subclasses that get the Task through TaskItem.getTask and draw a
 * bar next to the cell text.
 */
package com.ralvelor.freertos.gdb.tad.view.views.tasklist;

import com.ralvelor.freertos.gdb.tad.Activator;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskStack;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.TaskType;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewType;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnCopyable;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnWeight;
import com.ralvelor.freertos.gdb.tad.view.providers.TadBarGraphProvider;

import org.eclipse.swt.widgets.Event;

/**
 * The view for task list.
 */
public class TaskListView extends TadView {

	/**
	 * Constructor initialises column structure and bindings to model data. 
	 */
	public TaskListView() {
		// SINGLE is passed to the superclass as the view type. All columns below are added to the
		// inherited parentColumns list in display order.
		super(TadViewType.SINGLE);
		
		
		
		// Create parent columns and define their bindings with model
		parentColumns.add(new TadColumn(TadColumnId.ID, "TCB#", "Task number (user or TCB)", TadColumnWeight.SMALL, 
										TadColumnCopyable.READ_ONLY, null, FreeRTOSConfig.USE_TRACE));
		// Columns without a provider argument are drawn as plain text from TaskItem.getText.
		parentColumns.add(new TadColumn(TadColumnId.NAME, "Task Name", "Text name assigned to task", TadColumnWeight.WIDE, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.ADDRESS, "Task Handle", "Task handle address", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.STATE, "Task State", "Current task state", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.PRIORITY, "Priority", "Current task priority (Actual / Base)", TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		// Tied to the RECORD_STACK_HIGH_ADDRESS macro, the same macro the painter checks for its
		// last flag.
		parentColumns.add(new TadColumn(TadColumnId.USAGE_GRAPH, "Stack Usage", "Stack High Water Mark / Stack Size", TadColumnWeight.WIDE, TadColumnCopyable.COPYABLE, 
				new TadBarGraphProvider() {
					@Override
					protected void paint(Event event, Object element) {
						// The instanceof test also rejects null and any row that is not a
						// TaskItem, such as the stack child rows.
						if (element != null && element instanceof TaskItem) {
							TaskItem item = (TaskItem) element;
							// A row without a task draws nothing rather than an empty bar.
							if (item.getTask() != null) {
								TaskStack stack = item.getTask().getStack();
								
								// Bar length is stack usage against stack size. RTOS-type tasks
								// are drawn light green, others pass no colour. The last flag is
								// set when the target's FreeRTOS build has
								// RECORD_STACK_HIGH_ADDRESS disabled. A task without stack
								// information gets an empty bar.
								super.paintBarGraph(event, stack != null ? Auxiliary.getPercentage(stack.getUsage(), stack.getSize()) : 0, item.getText(TadColumnId.USAGE_GRAPH),
										item.getTask().getType() == TaskType.RTOS ? Auxiliary.LIGHT_GREEN_COLOUR : null, 
										!Activator.getTadModel().getFreeRTOS().isMacroEnabled(FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS));
							}
							
						}
					}					
				}, FreeRTOSConfig.RECORD_STACK_HIGH_ADDRESS)); 
		
		// Shows the object a task is blocked on, with text from TaskItem.getText.
		parentColumns.add(new TadColumn(TadColumnId.EVENT_OBJ, "Event Object", "The name (or address) of queue on which is task blocked", TadColumnWeight.WIDE, TadColumnCopyable.COPYABLE));
		// Tied to the RUNTIME_STATS macro. The bar is the task's runtime as a percentage of total
		// runtime.
		parentColumns.add(new TadColumn(TadColumnId.RUNTIME, "Runtime", "Task active time in percent of total runtime", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE, 
				new TadBarGraphProvider() {
					@Override
					protected void paint(Event event, Object element) {
						if (element != null && element instanceof TaskItem) {
							TaskItem item = (TaskItem) element;
							if (item.getTask() != null) {
								// Every task gets the same light green bar. The last flag is set
								// only for a parent row in a column with a dependency whose
								// runtime text is null, which is the case when the task has no
								// runtime value.
								super.paintBarGraph(event, Auxiliary.getPercentage(item.getTask().getTaskRuntime(), item.getTask().getRuntime()), item.getText(TadColumnId.RUNTIME),
										Auxiliary.LIGHT_GREEN_COLOUR, item.isParent() && dependency != null && item.getText(columnId) == null);
							}
							
						}
					}					
				}, FreeRTOSConfig.RUNTIME_STATS)); 
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.TadView#getTadView()
	 */
	@Override
	protected TadView getTadView() {
		// This view is its own TadView instance.
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ralvelor.freertos.gdb.tad.view.TadView#getTitle()
	 */
	@Override
	public String getTitle() {
		// The title comes from the model's task list constant.
		return TadModel.TASK_LIST;
	}
}
