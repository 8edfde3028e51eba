/*
 * Paints a heap's usage as a horizontal bar inside a tree cell, red for used bytes and green for
 * free, with a centred "% used" label drawn over it. paint first resolves the row element to a
 * HeapRegion, taken from either a Heap5TreeChildItem or a HeapItem, and ignores any other element.
 * It then draws either one two-part bar from the used byte count or one coloured segment per heap
 * block, each scaled against the region size. The GC background is saved before drawing and put
 * back at the end.
 */
package com.ralvelor.freertos.gdb.tad.view.views.heapusage;

import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlock;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlockStatus;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapRegion;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.providers.TadBarGraphProvider;

import java.util.List;

import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

class HeapUsageGraphLabelProvider extends TadBarGraphProvider
{

	@Override
	protected void paint(Event event, Object element)
	{
		if(element == null)
			return;
		
		final HeapRegion heap;
				
		if(element instanceof Heap5TreeChildItem)
			heap = ((Heap5TreeChildItem) element).getRegion();
		else if(element instanceof HeapItem)
			heap = ((HeapItem) element).getHeap();
		else
			return;
		
		long size = heap.getSize();
		Long usage = heap.getUsed();
		long free = heap.getFree();
		List<HeapBlock> heapBlocks = heap.getHeapBlocks();
		
		// Drawing is skipped only when usage is unknown and free space is zero; a null usage with
		// nonzero free still continues.
		if(usage == null && free == 0) return;
		
		final GC gc = event.gc;
		final int height = event.height - 1;
		// The width comes from the column rather than the event, so the bar spans the whole
		// column; both dimensions are reduced by one pixel.
		final int width  = ((TreeViewerColumn) getColumn()).getColumn().getWidth() - 1;
		final Color oldColour = gc.getBackground();
		
		if(size > 0)
		{
			if(heapBlocks.isEmpty()) // single used/free bar
			{
				double usedPercent = Auxiliary.getPercentage(usage, size);
				// Rounding up means any nonzero usage shows at least one red pixel, e.g. width 199
				// at 25% gives ceil(49.75) = 50 red pixels and 149 green.
				int barWidth = (int) Math.ceil( width * (usedPercent / 100.0) );
				gc.setBackground(Auxiliary.RED_COLOUR);
				gc.fillRectangle(event.x, event.y, barWidth, height);
				gc.setBackground(Auxiliary.GREEN_COLOUR);
				gc.fillRectangle(barWidth + event.x, event.y, width - barWidth, height);
			}
			else	// one segment per heap block
			{
				// The running offset is kept unrounded and only rounded at each draw, so rounding
				// errors do not pile up: three 9.9-pixel blocks start at 0, 10 and 20 (ceil of
				// 19.8).
				double barLen = 0.0;
				
				for(HeapBlock block : heapBlocks)
				{
					double blockSize = Auxiliary.getPercentage(block.getSize(), size);
					double blockSizeWidth = (width * (blockSize / 100.0));
					
					// Blocks that scale to zero width are skipped and do not move the offset.
					if(blockSizeWidth > 0.0)
					{
						gc.setBackground(block.getStatus() == HeapBlockStatus.FREE ? Auxiliary.GREEN_COLOUR : Auxiliary.RED_COLOUR);
						gc.fillRectangle((int) Math.ceil(barLen) + event.x, event.y, (int) Math.ceil(blockSizeWidth), height);
						barLen += blockSizeWidth;
					}
				}
			}
		}
		
		gc.setForeground(Auxiliary.WHITE_COLOUR);
		gc.setFont(Display.getDefault().getSystemFont());
		String graphText = String.format("%.2f%% " + Texts.get("Info.Used"), Auxiliary.getPercentage(usage, size));
		// The label is centred on the column midpoint, and the true flag draws it with a
		// transparent background over the bar.
		gc.drawString(graphText, event.x + width / 2 - gc.textExtent(graphText).x / 2, event.y, true);
		gc.setBackground(oldColour);
	}

}
