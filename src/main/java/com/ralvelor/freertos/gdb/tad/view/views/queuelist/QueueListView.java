/*
 * Defines the queue list as a two-table view: a parent table with one row per queue and a child
 * table for that queue's data slots. The parent column IDs match the cases handled by
 * QueueItem.getText, and QueueItem.getChildItems supplies QueueDataItem objects as the child rows.
 * The constructor only fills the inherited parentColumns and childColumns lists, in display order.
 * The view's title comes from the queue-list constant in TadModel.
 */
package com.ralvelor.freertos.gdb.tad.view.views.queuelist;

import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.view.TadDoubleViewWeight;
import com.ralvelor.freertos.gdb.tad.view.TadView;
import com.ralvelor.freertos.gdb.tad.view.TadViewType;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumn;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnCopyable;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnWeight;

public class QueueListView extends TadView {

	public QueueListView() {
		super(TadViewType.DOUBLE, TadDoubleViewWeight.PARENT);

		// The parent ID column is READ_ONLY, while every other parent column is COPYABLE.
		parentColumns.add(new TadColumn(TadColumnId.ID, "#", "Queue number", TadColumnWeight.SMALL, TadColumnCopyable.READ_ONLY));
		parentColumns.add(new TadColumn(TadColumnId.NAME, "Queue Name", "Text name assigned to queue", TadColumnWeight.WIDE,
				TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.ADDRESS, "Address", "Address of the queue", TadColumnWeight.NORMAL,
				TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.LENGTH, "Length", "Current and maximum length of queue", TadColumnWeight.SMALL,
				TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.SIZE, "Item Size", "Size of queue item", TadColumnWeight.NORMAL,
				TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.TX_WAITING, "# Tx Waiting", "Number of tasks waiting to send to the queue",
				TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		parentColumns.add(new TadColumn(TadColumnId.RX_WAITING, "# Rx Waiting",
				"Number of tasks waiting to receive from the queue", TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		// The type column also passes a null argument and FreeRTOSConfig.USE_TRACE, which ties
		// this column to the USE_TRACE configuration setting.
		parentColumns.add(new TadColumn(TadColumnId.TYPE, "Queue Type",
				"Type of queue (regular queue or synchronization object)", TadColumnWeight.WIDE, TadColumnCopyable.COPYABLE, null,
						FreeRTOSConfig.USE_TRACE));

		// The child table shows the data slot number, address, and four renderings of the same
		// bytes (decimal, hex, binary, ASCII).
		childColumns.add(new TadColumn(TadColumnId.ID, "#", "Number of queue item", TadColumnWeight.NARROW, TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.ADDRESS, "Address", "Address of the queue data", TadColumnWeight.SMALL,
				TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.DATA_BYTES, "Queue Data [DEC]", "Queue data as decimal number", TadColumnWeight.SMALL,
				TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.DATA_HEX, "Queue Data [HEX]", "Queue data as hexadecimal number",
				TadColumnWeight.SMALL, TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.DATA_BIN, "Queue Data [BIN]", "Queue data as binary number", TadColumnWeight.NORMAL,
				TadColumnCopyable.COPYABLE));
		childColumns.add(new TadColumn(TadColumnId.DATA_TEXT, "Queue Data [ASCII]", "Queue data as ASCII text", TadColumnWeight.SMALL,
				TadColumnCopyable.COPYABLE));
	}

	@Override
	protected TadView getTadView() {
		// Returns the view itself, since no other object stands in for it.
		return this;
	}

	@Override
	public String getTitle() {
		return TadModel.QUEUE_LIST;
	}
}
