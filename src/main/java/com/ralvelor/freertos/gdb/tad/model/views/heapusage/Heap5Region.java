package com.ralvelor.freertos.gdb.tad.model.views.heapusage;

import java.util.List;

/**
 * Class for storing the heap_5 region data.
 */
public class Heap5Region {

    private long startAddress;
    private long size;
    private long usage;
    private List<HeapBlock> heapBlocks;

    /**
     * Constructor.
     * @param startAddress the start address
     * @param size the size
     */
    public Heap5Region(long startAddress, long size) {
        this.startAddress = startAddress;
        this.size = size;
    }

    /**
     * @return the startAddress
     */
    public long getStartAddress() {
        return startAddress;
    }

    /**
     * @return the endAddress
     */
    public long getEndAddress() {
        // The end address is inclusive: start 0x1000 with size 0x100 gives 0x10FF. A size of zero
        // yields startAddress - 1.
        return startAddress + size - 1;
    }

    /**
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * @return the free memory.
     */
    public long getFree() {
        // Usage stays 0 until setUsage is called, so before then the free amount equals the whole
        // size.
        return size - usage;
    }

    /**
     * Sets the usage.
     * @param usage the usage
     */
    public void setUsage(long usage) {
        this.usage = usage;
    }

    /**
     * @return the usage.
     */
    public long getUsed() {
        return usage;
    }

    /**
     * Sets the heap blocks.
     * @param heapBlocks the heap blocks
     */
    public void setHeapBlocks(List<HeapBlock> heapBlocks) {
        this.heapBlocks = heapBlocks;
    }

    /**
     * @return the heapBlocks
     */
    public List<HeapBlock> getHeapBlocks() {
        // This is null until setHeapBlocks is called. The list reference is kept and returned as
        // passed in.
        return heapBlocks;
    }



}
