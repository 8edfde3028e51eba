/*
 * Defines the heap usage view as a two-level table, with parent rows describing each heap and
 * child rows describing that heap's blocks. The constructor fills the parentColumns and
 * childColumns lists inherited from TadView, giving each column an id, header, tooltip, width
 * weight and copy mode. Only the usage graph column supplies its own painter,
 * HeapUsageGraphLabelProvider, while the type column passes FreeRTOSConfig.MEMORY_SCHEME as its
 * final argument. The view is titled with TadModel.HEAP_USAGE.
 */
package com.ralvelor.freertos.gdb.tad.view.views.heapusage;

import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.view.TadDoubleViewWeight;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewType;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnCopyable;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnWeight;

public class HeapUsageView extends TadView
{
	public HeapUsageView()
	{
		super(TadViewType.DOUBLE, TadDoubleViewWeight.CHILD);
		// The type column passes no label provider but passes the memory scheme setting, the
		// reverse of the graph column below.
		parentColumns.add(new TadColumn(TadColumnId.TYPE, "Type", "Heap implementation", TadColumnWeight.SMALL, TadColumnCopyable.READ_ONLY, null, FreeRTOSConfig.MEMORY_SCHEME));
		parentColumns.add(new TadColumn(TadColumnId.ADDRESS_START, "Heap Base", "Starting address of heap", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.ADDRESS_END, "Heap End", "Ending address of heap", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.USAGE, "Heap Usage", "How many bytes of heap is used (in user friendly format)", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.FREE_SPACE, "Free Space", "Free heap space in bytes", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		// This column is drawn by HeapUsageGraphLabelProvider instead of plain text.
		parentColumns.add(new TadColumn(TadColumnId.USAGE_GRAPH, "Heap Usage Graph", "How many bytes of heap is used (in graph)", TadColumnWeight.WIDE, TadColumnCopyable.COPYABLE, new HeapUsageGraphLabelProvider(), null));
		
		// Child columns describe a single heap block: its number, free or allocated state, address
		// range and size.
		childColumns.add(new TadColumn(TadColumnId.ID, "#", "Heap block number", TadColumnWeight.NARROW, TadColumnCopyable.READ_ONLY));
		childColumns.add(new TadColumn(TadColumnId.DETAILS, "Details", "If heap block is free or allocated", TadColumnWeight.NORMAL, TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.ADDRESS_START, "Block Start", "Starting address of heap block", TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.ADDRESS_END, "Block End", "Ending address of heap block", TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.SIZE, "Size", "Size of heap block", TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
	}

	@Override
	public TadView getTadView() {
		// The view returns itself as its TadView.
		return this;
	}

	@Override
	public String getTitle() {
		return TadModel.HEAP_USAGE;
	}
}
