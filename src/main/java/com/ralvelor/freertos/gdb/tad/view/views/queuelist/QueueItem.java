/*
 * Presents one FreeRTOS queue from the model as a row item with expandable details. The
 * constructor reads the queue once to build two child lists: up to four pointer rows for head,
 * tail, read and write positions, and one QueueDataItem for each data slot that holds data.
 * getText turns each column into display text, getNumValue gives raw numbers for address, size and
 * length, and getTextColour marks full queues. toString joins a fixed set of columns into
 * clipboard text through the inherited helper.
 */
package com.ralvelor.freertos.gdb.tad.view.views.queuelist;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.Queue;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueData;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueType;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTask;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTaskOperation;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;
import com.ralvelor.freertos.gdb.tad.view.items.TadTreeChildItem;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;

public class QueueItem extends TadItem {
	private Queue queue;
	private List<TadItem> treeChildren;
	private List<QueueDataItem> queueDataItems;
	/**
	 * Maps each wait operation to its list of blocked tasks; a missing key is shown as a count of
	 * "0".
	 */
	private Map<QueueWaitingTaskOperation, QueueWaitingTask> queueWaitingTasks;

	public QueueItem(Queue queue, int number) {
		super(number);

		this.queue = queue;

		// If this map is null, the TX and RX cases in getText throw inside the try, so those
		// columns are logged and left null.
		queueWaitingTasks = queue.getWaitingTasks();

		treeChildren = new LinkedList<TadItem>();
		// The pointer rows appear only when all four pointers are non-zero; if any one is zero,
		// none of the four is added.
		if (queue.getHead() != 0 && queue.getTail() != 0 && queue.getReadFrom() != 0 && queue.getWriteTo() != 0) {
			// %08x pads to at least eight hex digits, so 0x20001a4 is shown as "0x020001a4".
			treeChildren.add(new TadTreeChildItem(this, 1, "Head", String.format("0x%08x", queue.getHead())));
			treeChildren.add(new TadTreeChildItem(this, 2, "Tail", String.format("0x%08x", queue.getTail())));
			treeChildren.add(new TadTreeChildItem(this, 3, "Read from", String.format("0x%08x", queue.getReadFrom())));
			treeChildren.add(new TadTreeChildItem(this, 4, "Write to", String.format("0x%08x", queue.getWriteTo())));
		}

		queueDataItems = new LinkedList<QueueDataItem>();
		// Slots without data are skipped, so there can be fewer child rows than the queue's
		// length.
		if (queue.getData() != null) {
			for (QueueData queueData : queue.getData()) {
				if (queueData.hasData()) {
					queueDataItems.add(new QueueDataItem(queueData));
				}
			}
		}
	}

	@Override
	public List<? extends TadItem> getTreeChildren() {
		return treeChildren;
	}

	@Override
	public List<? extends TadItem> getChildItems() {
		return queueDataItems;
	}

	@Override
	public int getTextColour() {
		// Highlight full queues (mutexes excluded)
		if (queue.getCurrentLength() == queue.getMaxLength() && queue.getType() != QueueType.MUTEX) {
			return SWT.COLOR_DARK_RED;
		} else {
			return super.getTextColour();
		}
	}

	/**
	 * Gets all items for the given column and combine them to string for copying to clipboard
	 * @param separator
	 * Characters used to separate the items
	 * @return string containing copyable columns text
	 */
	@Override
	public String toString(Separator separator) {
		// The order of this array sets the order of fields in the copied string.
		TadColumnId[] columns = new TadColumnId[]{TadColumnId.ID, TadColumnId.NAME, TadColumnId.ADDRESS, TadColumnId.LENGTH,
				TadColumnId.SIZE, TadColumnId.TX_WAITING, TadColumnId.RX_WAITING, TadColumnId.TYPE};
		return super.toString(columns, separator);
	}

	@Override
	public String getText(TadColumnId column) {
		String text = null;

		try {
			switch (column) {
				case ID:
					text = String.format("%d", index);
					break;
				case NAME:
					if (queue.getName() != null) {
						text = queue.getName();
					} else {
						text = Texts.get("Error.Unknown");
					}
					break;
				case ADDRESS:
					text = String.format("0x%08x", queue.getAddress());
					break;
				case TYPE:
					if (queue.getType() != null) {
						text = queue.getType().toString();
					} else {
						// With no queue type, this column shows null text.
						text = null;
					}
					break;
				case SIZE:
					// A zero item size shows the empty-error text instead of "0x0".
					if (queue.getDataItemSize() == 0) {
						text = Texts.get("Error.Empty");
					} else {
						text = String.format("0x%x (%s)", queue.getDataItemSize(), formatBytes(queue.getDataItemSize()));
					}
					break;
				case LENGTH:
					// Shows the current and maximum length, for example "3/10".
					text = String.format("%d/%d", queue.getCurrentLength(), queue.getMaxLength());
					break;
				case TX_WAITING:
					// Get number of elements on the waiting tasks tx list 
					if (queueWaitingTasks.containsKey(QueueWaitingTaskOperation.TX)) {
						text = String.format("%d", queueWaitingTasks.get(QueueWaitingTaskOperation.TX).getCount());
					} else {
						text = "0";
					}
					break;
				case RX_WAITING:
					// Get number of elements on the waiting tasks rx list 
					if (queueWaitingTasks.containsKey(QueueWaitingTaskOperation.RX)) {
						text = String.format("%d", queueWaitingTasks.get(QueueWaitingTaskOperation.RX).getCount());
					} else {
						text = "0";
					}
					break;
				default:
					break;
			}
		} catch (NullPointerException e) {
			Logger.exception(e, String.format(Texts.get("Exception.WhileGetTextColumn"), column.toString()));
		}

		return text;
	}

	@Override
	public Long getNumValue(TadColumnId column) {
		Long value = null;

		switch (column) {
			case ADDRESS:
				value = queue.getAddress();
				break;
			case SIZE:
				// Columns other than these three return null.
				value = (long) queue.getDataItemSize();
				break;
			case LENGTH:
				// Only the current length is used, so sorting ignores the maximum shown in the
				// "3/10" text.
				value = queue.getCurrentLength();
				break;
			default:
				break;
		}

		return value;
	}
}
