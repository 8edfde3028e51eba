/*
 * Wraps one heap region as a tree row whose child rows are one HeapBlockItem per block in the
 * region, numbered from 1 in the order getHeapBlocks returns them. The child list is built once in
 * the constructor, so blocks added to the region later do not appear. The column values are read
 * from the region on every call.
 */
package com.ralvelor.freertos.gdb.tad.view.views.heapusage;

import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlock;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapRegion;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.util.LinkedList;
import java.util.List;

public class Heap5TreeChildItem extends TadItem
{
	private HeapRegion region;
	private List<HeapBlockItem> heapBlockItems;
	
	public Heap5TreeChildItem(int index, HeapRegion region)
	{
		super(index);
		this.region = region;
		
		// Pre-incrementing childIndex gives the first block index 1, the second index 2, and so
		// on.
		int childIndex = 0;
		heapBlockItems = new LinkedList<>();
		for (HeapBlock block : region.getHeapBlocks())
			heapBlockItems.add(new HeapBlockItem(block, ++childIndex));
	}

	@Override
	public List<? extends TadItem> getChildItems()
	{
		return heapBlockItems;
	}
	
	@Override
	public String toString(Separator sep)
	{
		return super.toString(new TadColumnId[] {
				TadColumnId.ADDRESS_START, TadColumnId.ADDRESS_END, TadColumnId.USAGE,
				TadColumnId.FREE_SPACE, TadColumnId.USAGE_GRAPH
		}, sep);
	}
	
	@Override
	public String getText(TadColumnId tadColumnId)
	{
		switch (tadColumnId)
		{
			case ADDRESS_START:
				return String.format("0x%08x", region.getStartAddress());
			case ADDRESS_END:
				return String.format("0x%08x", region.getEndAddress());
			case TYPE:
				// TYPE is not among the toString columns, but the tree still asks for it: a region
				// item with index 2 shows "#2 Reg.".
				return String.format("#%d Reg.", index);
			case USAGE:
				return String.format("%s / %s",
						formatBytes(region.getUsed()),
						formatBytes(region.getSize()));
			case USAGE_GRAPH:
				return String.format("%.2f%%",
						Auxiliary.getPercentage(region.getUsed(), region.getSize()));
			case FREE_SPACE:

				// Free percent is 100 minus the used percentage. When the used percentage passes
				// 100, the negative remainder is shown as 0.00%. A negative free byte count is
				// likewise shown as 0.
				double freePercent = 100 - Auxiliary.getPercentage(region.getUsed(), region.getSize());
				return String.format("%.2f%% (%s)",
						(freePercent < 0 ? 0 : freePercent),
						formatBytes((region.getFree() < 0) ? 0 : region.getFree()));
			default:
				break;
		}
		return null;
	}

	@Override
	public Long getNumValue(TadColumnId tadColumnId)
	{
		switch (tadColumnId)
		{
			case ADDRESS_START:
				return region.getStartAddress();
			case ADDRESS_END:
				return region.getEndAddress();
			case USAGE:
				return region.getUsed();
			case USAGE_GRAPH:
				// The percentage is multiplied by 100 and truncated to a long, so two decimals
				// survive as an integer: 45.678 becomes 4567. FREE_SPACE and TYPE fall to the
				// default and have no numeric value.
				return (long) (Auxiliary.getPercentage(region.getUsed(), region.getSize()) * 100);
			default:
				break;
		}
		return null;
	}
	
	public HeapRegion getRegion()
	{
		return region;
	}
}
