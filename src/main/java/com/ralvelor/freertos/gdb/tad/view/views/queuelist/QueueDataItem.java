/*
 * Wraps one QueueData record as a tree row whose children are one QueueDataTreeChildItem per data
 * word read from the queue. The constructor builds all children at once, placing each word at the
 * record's base address plus its index times QueueData.BYTES_TO_READ. getText formats the record's
 * fields per column, delegating the data columns to QueueData.toString with the matching
 * QueueDataType, while getNumValue gives numbers only for the id and address.
 */
package com.ralvelor.freertos.gdb.tad.view.views.queuelist;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueData;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueDataType;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.util.LinkedList;
import java.util.List;

class QueueDataItem extends TadItem
{
	private QueueData queueData;
	private List<QueueDataTreeChildItem> treeChildren;
	
	QueueDataItem(QueueData queueData)
	{
		super(queueData.getId());
		this.queueData = queueData;
		this.treeChildren =  new LinkedList<QueueDataTreeChildItem>();
		
		// Without data the child list stays empty, so the row has no children.
		if(queueData.hasData())
		{
			int i = 0;
			
			for(Long data : queueData.getData())
			{
				// The post-increment puts the first word at the base address; the word at index 2
				// sits at address + 2 * BYTES_TO_READ.
				treeChildren.add(new QueueDataTreeChildItem(this, queueData.getAddress() + (i++ * QueueData.BYTES_TO_READ), data));
			}
		}
	}
	
	@Override
	public List<? extends TadItem> getTreeChildren()
	{
		return treeChildren;
	}
	
	@Override
	public String toString(Separator separator)
	{
		// Fixes which columns, and in what order, make up the row's text form.
		return super.toString(new TadColumnId[]{TadColumnId.ID, TadColumnId.ADDRESS, TadColumnId.DATA_BYTES, TadColumnId.DATA_HEX, TadColumnId.DATA_BIN, TadColumnId.DATA_TEXT}, separator);
	}
	
	@Override
	public String getText(TadColumnId column)
	{
		try
		{
			switch (column)
			{
				case ID:
					return String.format("%d", queueData.getId());
				case ADDRESS:
					// The 0x%08x format pads to at least eight hex digits; larger addresses print
					// wider.
					return String.format("0x%08x", queueData.getAddress());
				case DATA_BYTES:
					return queueData.toString(QueueDataType.DECIMAL);
				case DATA_HEX:
					return queueData.toString(QueueDataType.HEXADECIMAL);
				case DATA_BIN:
					return queueData.toString(QueueDataType.BINARY);
				case DATA_TEXT:
					return queueData.toString(QueueDataType.ASCII);
				default:
					return null;
			}
		}
		catch(NullPointerException exc)
		{
			Logger.exception(exc, String.format(Texts.get("Exception.WhileGetTextColumn"), column.toString()));
			return null;
		}
	}
	
	
	@Override
	public Long getNumValue(TadColumnId column)
	{
		// Only ID and ADDRESS have numeric values; every other column returns null.
		switch (column)
		{
			case ID:
				return (long) queueData.getId();
			case ADDRESS:
				return queueData.getAddress();
			default:
				return null;
		}
	}

}
