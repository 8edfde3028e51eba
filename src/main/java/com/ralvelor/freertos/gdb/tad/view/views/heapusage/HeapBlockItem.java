/*
 * Presents one heap block as a leaf row with ID, details, addresses and size. The index is the
 * 1-based position the parent item gave it. The text colour marks free blocks and allocated blocks
 * without details, and every other block keeps the inherited colour. A NullPointerException while
 * building the text is logged instead of being thrown to the view.
 */
package com.ralvelor.freertos.gdb.tad.view.views.heapusage;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.Auxiliary;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlock;
import com.ralvelor.freertos.gdb.tad.strings.Separator;
import com.ralvelor.freertos.gdb.tad.strings.Texts;
import com.ralvelor.freertos.gdb.tad.view.column.TadColumnId;
import com.ralvelor.freertos.gdb.tad.view.items.TadItem;

import org.eclipse.swt.SWT;

class HeapBlockItem extends TadItem {
    private HeapBlock block;

    HeapBlockItem(HeapBlock block, int index) {
        super(index);
        this.block = block;
    }

    @Override
    public int getTextColour() {
        // dark green for free blocks, dark grey for allocated blocks without details
        switch (block.getStatus()) {
            case ALLOCATED:
                if (block.getDetails() == null)
                    return SWT.COLOR_DARK_GRAY;
                // An allocated block that has details leaves the switch and takes the inherited
                // colour, as does any other status.
                break;
            case FREE:
                return SWT.COLOR_DARK_GREEN;
            default:
        }
        return super.getTextColour();
    }

    @Override
    public String toString(Separator sep) {
        return super.toString(new TadColumnId[]{
                TadColumnId.ID, TadColumnId.DETAILS, TadColumnId.ADDRESS_START,
                TadColumnId.ADDRESS_END, TadColumnId.SIZE
        }, sep);
    }

    @Override
    public String getText(TadColumnId tadColumnId) {
        try {
            switch (tadColumnId) {
                case ID:
                    return String.format("%d", index);
                case ADDRESS_START:
                    return String.format("0x%08x", block.getStartAddress());
                case ADDRESS_END:
                    return String.format("0x%08x", block.getEndAddress());
                case SIZE:
                    // A zero size shows the Error.Empty text instead of "0x0 (...)". A size of 256
                    // shows "0x100 (" followed by formatBytes of 256 and ")".
                    if (block.getSize() == 0)
                        return Texts.get("Error.Empty");
                    else
                        return String.format("0x%x (%s)", block.getSize(), formatBytes(block.getSize()));
                case DETAILS:
                    // Without details, the column shows the status name passed through
                    // Auxiliary.capitalize.
                    if (block.getDetails() == null)
                        return Auxiliary.capitalize(block.getStatus().toString());
                    else
                        return block.getDetails();
                default:
                    break;
            }
        } catch (NullPointerException e) {
            // The column name goes into the log message. The method then returns null, the same
            // result as an unsupported column.
            Logger.exception(e, String.format(Texts.get("Exception.WhileGetTextColumn"), tadColumnId.toString()));
        }
        return null;
    }

    @Override
    public Long getNumValue(TadColumnId tadColumnId) {
        // ID and DETAILS have no numeric value here and return null.
        switch (tadColumnId) {
            case ADDRESS_START:
                return block.getStartAddress();
            case ADDRESS_END:
                return block.getEndAddress();
            case SIZE:
                return block.getSize();
            default:
                break;
        }
        return null;
    }
}
