/*
 * Builds the top row for a whole heap. Its child items are one HeapBlockItem per heap block. For a
 * HEAP_5 heap, a separate tree-children list holds one Heap5TreeChildItem per region. Both lists
 * are filled once in the constructor with indexes starting at 1. The text columns read the heap on
 * every call and allow the used byte count to be null, meaning unknown.
 */
package com.ralvelor.freertos.gdb.tad.view.views.heapusage;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.Heap;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlock;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapRegion;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapType;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;

public class HeapItem extends TadItem {
    private Heap heap;
    private List<HeapBlockItem> heapBlockItems;
    private List<TadItem> treeChildren;

    public HeapItem(Heap heap) {
        // The heap row always takes index 1.
        super(1);
        this.heap = heap;

        int childIndex = 0;
        heapBlockItems = new LinkedList<>();
        for (HeapBlock block : heap.getHeapBlocks())
            heapBlockItems.add(new HeapBlockItem(block, ++childIndex));

        // The list is created before the type check, so heaps of other types return an empty
        // tree-children list, not null.
        treeChildren = new LinkedList<>();

        if (heap.getType() == HeapType.HEAP_5) {
            // Region numbering restarts at 1 after the block loop: with 5 blocks, the first region
            // is still #1.
            childIndex = 0;
            for (HeapRegion region : heap.getHeap5regions())
                treeChildren.add(new Heap5TreeChildItem(++childIndex, region));
        } else
            return;
    }

    @Override
    public List<? extends TadItem> getTreeChildren() {
        return treeChildren;
    }

    @Override
    public List<? extends TadItem> getChildItems() {
        return heapBlockItems;
    }

    @Override
    public int getTextColour() {
        // dark grey for heaps without blocks
        if (!hasChildItems())
            return SWT.COLOR_DARK_GRAY;
        else
            return super.getTextColour();
    }

    @Override
    public String toString(Separator sep) {
        return super.toString(new TadColumnId[]{
                TadColumnId.TYPE, TadColumnId.ADDRESS_START, TadColumnId.ADDRESS_END,
                TadColumnId.USAGE, TadColumnId.FREE_SPACE, TadColumnId.USAGE_GRAPH,
        }, sep);
    }

    @Override
    public String getText(TadColumnId tadColumnId) {
        try {
            switch (tadColumnId) {
                case ADDRESS_START:
                    return String.format("0x%08x", heap.getHeapStart());
                case ADDRESS_END:
                    return String.format("0x%08x", heap.getHeapEnd());
                case TYPE:
                    return heap.getType().toString();
                case USAGE:
                    // A null used count shows the Error.QuestionMark text in its place, while the
                    // size is still formatted.
                    return String.format("%s / %s",
                            (heap.getUsed() != null) ? formatBytes(heap.getUsed()) : Texts.get("Error.QuestionMark"),
                            formatBytes(heap.getSize()));
                case USAGE_GRAPH:
                    // With no used count, no graph text is produced.
                    if (heap.getUsed() == null)
                        return null;
                    return String.format("%.2f%%",
                            Auxiliary.getPercentage(heap.getUsed(), heap.getSize()));
                case FREE_SPACE:
                    // Error.Unknown is shown only when used is null and free is also 0. Otherwise
                    // free space is 100 minus the used percentage, together with formatBytes of
                    // the free count.
                    if (heap.getUsed() == null && heap.getFree() == 0)
                        return Texts.get("Error.Unknown");
                    return String.format("%.2f%% (%s)",
                            100 - Auxiliary.getPercentage(heap.getUsed(), heap.getSize()),
                            formatBytes(heap.getFree()));
                default:
                    break;
            }
        } catch (NullPointerException e) {
            // The exception is logged with the column name, and the method falls through to return
            // null.
            Logger.exception(e, String.format(Texts.get("Exception.WhileGetTextColumn"), tadColumnId.toString()));
        }
        return null;
    }

    @Override
    public Long getNumValue(TadColumnId tadColumnId) {
        switch (tadColumnId) {
            case ADDRESS_START:
                return heap.getHeapStart();
            case ADDRESS_END:
                return heap.getHeapEnd();
            // Both columns return the raw used byte count, which is null when unknown. The heap
            // row does not scale a percentage the way the region row does.
            case USAGE:
            case USAGE_GRAPH:
                return heap.getUsed();
            default:
                break;
        }
        return null;
    }

    public Heap getHeap() {
        return heap;
    }
}
