/*
 * Represents one data word of a queue as a child row, showing its address and its value in
 * decimal, hexadecimal, 32-bit binary and ASCII. It keeps a reference to the item that created it
 * and returns that from getParent. getNumValue returns the same raw value for all four data
 * columns.
 */
package com.ralvelor.freertos.gdb.tad.view.views.queuelist;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

public class QueueDataTreeChildItem extends TadItem
{
	private long address;
	private long data;
	private TadItem parent;
	
	public QueueDataTreeChildItem(TadItem parent, long address, long data)
	{
		// Every child passes the fixed value 1 to the base constructor.
		super(1);
		this.parent = parent;
		this.address= address;
		this.data = data;
	}
	
	@Override
	public TadItem getParent()
	{
		return parent;
	}
	
	@Override
	public String toString(Separator separator)
	{
		return super.toString(new TadColumnId[]{TadColumnId.ADDRESS, TadColumnId.DATA_BYTES, TadColumnId.DATA_HEX, TadColumnId.DATA_BIN, TadColumnId.DATA_TEXT}, separator);
	}
	
	@Override
	public String getText(TadColumnId column)
	{
		try
		{
			switch (column)
			{
				case ADDRESS:
					return String.format("0x%08x", address);
				case DATA_BYTES:
					return String.format("%d", data);
				case DATA_HEX:
					return String.format("0x%08x", data);
				case DATA_BIN:
					// The binary string is left-padded with zeros to 32 characters, so 5 becomes
					// 29 zeros followed by 101; values above 32 bits print longer.
					return String.format("%32s", Long.toBinaryString(data)).replace(' ', '0');
				case DATA_TEXT:
					return Auxiliary.toASCII(data);
				default:
					return null;
			}
		}
		catch(NullPointerException exc)
		{
			Logger.exception(exc);
			return null;
		}
	}
	
	
	@Override
	public Long getNumValue(TadColumnId column)
	{
		switch (column)
		{
			case ADDRESS:
				return address;
			// The four data columns differ only in display, so each returns the same raw value.
			case DATA_BYTES:
			case DATA_HEX:
			case DATA_BIN:
			case DATA_TEXT:
				return data;
			default:
				return null;
		}
	}
}
