package com.ralvelor.freertos.gdb.tad.model.readers;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.cdt.dsf.debug.service.IStack;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControl;
import org.eclipse.cdt.dsf.internal.ui.DsfUIPlugin;
import org.eclipse.cdt.dsf.mi.service.command.commands.MIDataReadMemoryBytes;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryBytesInfo;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.MemoryByte;

/**
 * Memory reader functions
 * uses DSF service to obtain a memory block
 */
public class MemoryReader {
    private final int READ_TIMEOUT_MS = 2000; // in ms
    private IRunControl.IExecutionDMContext context;

    /**
     * Obtain block of memory, aligned on 4
     * 
     * @param address start address of the memory block
     * @param length    length of the memory block
     * @return list of obtained bytes
     * @throws DebugException
     */
    public synchronized List<Integer> getMemoryBlock(long address, long length) throws DebugException {
        // The start is rounded down to a 4-byte boundary, e.g. 0x1003 becomes 0x1000. The returned
        // list begins at this aligned address, not at the requested one.
        long addressAligned = address & ~3; // address is always aligned on 4
        long lengthAligned = length;
        // The length is rounded up to a multiple of 4, e.g. 5 becomes 8; 8 stays 8.
        if ((length & 3) > 0) {
            lengthAligned = (length & ~3) + 4;
        }
        MemoryByte[] bytes = readBytes(addressAligned, lengthAligned);
        // A null or empty read is logged with the unaligned address and length and returns null.
        if (bytes != null && bytes.length > 0) {
            List<Integer> memory = new LinkedList<>();
            for (MemoryByte mByte : bytes) {
                memory.add(convertToUnsigned(mByte.getValue()));
            }
            return memory;
        } else {
            Logger.error(String.format(Texts.get("Error.CouldNotGetMemoryBlock"), address, length)); //$NON-NLS-1$
            return null;
        }
    }

    /**
     * Get memory block and interpret it as list of pointers stored in
     * little-endian byte order
     * 
     * @param address address of the first pointer
     * @param length
     * @param pointerSize size of the one pointer in bytes (e.g., 4 for 32-bit nad 8 for 64-bit)
     * @return list of pointer found
     * @throws DebugException
     */
    public synchronized List<Long> getMemoryBlock(long address, long length, int pointerSize) throws DebugException {
        List<Integer> block = getMemoryBlock(address, length);
        // check if number of bytes is even
        if (block != null && block.size() % 2 == 0) {
            // Reached only for a non-null block of even size. Trailing bytes that do not fill a
            // whole pointer are dropped, e.g. 10 bytes with pointerSize 4 give two pointers.
            List<Long> list = new LinkedList<>();
            // we assume that everything is little-endian
            for (int i = 0; i < block.size() / pointerSize; i++) {
                // Example with pointerSize 4: bytes 0x10 0x20 0x00 0x00 give 0x2010.
                int offset = i * pointerSize;
                long item = 0;
                for (int j = 0; j < pointerSize; j++) {
                    item += block.get(offset + j) * (1L << (8 * j)); // byte j weighs 256^j
                }
                list.add(item);
            }
            return list;
        }
        return null; // return null if something is wrong
    }

    /**
     * Read memeory in loop util 0x00 is read This is used e.g. for reading task
     * name
     * 
     * @param address
     * @return list of bytes read without ending 0x00 byte
     * @throws DebugException
     */
    public synchronized List<Integer> readMemoryUntilZero(long address) throws DebugException {
        // Reads in 32-byte chunks, so up to 31 bytes past the terminator may be fetched. There is
        // no length limit: the loop ends only at a zero byte or a failed chunk. On failure the
        // bytes gathered so far are returned as if complete.
        LinkedList<Integer> memory = new LinkedList<>();
        boolean go = true;
        int counter = 0;
        while (go) {
            MemoryByte[] bytes = readBytes(address + counter * 32, 32); // read memory blocks of size 32
            if (bytes == null) {
                break; // no need to go on, something is wrong
            }
            for (MemoryByte b : bytes) {
                int value = convertToUnsigned(b.getValue());
                if (value == 0x00) {
                    go = false;
                    break; // avoid copying zeroes to the task name
                }
                memory.add(value);
            }
            counter++;
        }
        return memory;
    }

    /**
     * Just use DSF to obtain block of memory
     * 
     * @param startAddress
     * @param length
     * @return
     */
    private MemoryByte[] readBytes(long startAddress, long length) {
        // Blocks the caller for up to READ_TIMEOUT_MS while gdb answers. setContext must be called
        // first, or getContext().getSessionId() throws NullPointerException.
        final DsfServicesTracker tracker = new DsfServicesTracker(DsfUIPlugin.getBundleContext(),
                getContext().getSessionId());
        final IStack stack = tracker.getService(IStack.class);
        final MIDataReadMemoryBytes mi = new MIDataReadMemoryBytes(getContext(), // context
                "0x" + Long.toString(startAddress, 16), // hex address //$NON-NLS-1$
                0, // offset added to the address
                (int) length);
        final CountDownLatch gate = new CountDownLatch(1); // Creates a synchronization aid that allows one or more
                                                           // threads to wait until a set of operations being performed
                                                           // in other threads completes.
        final List<MemoryByte[]> list = Collections.synchronizedList(new ArrayList<MemoryByte[]>()); // create list into
                                                                                                     // which read
                                                                                                     // values will be
                                                                                                     // written

        // okay here we get data once they're retrieved
        DataRequestMonitor<MIDataReadMemoryBytesInfo> rm = new DataRequestMonitor<MIDataReadMemoryBytesInfo>(
                stack.getExecutor(), null) {
            @Override
            public void handleSuccess() {
                list.add(getData().getMIMemoryBlock());
                gate.countDown();
            }

            // Does not count down the gate, so a failed read waits out the full 2000 ms and then
            // returns null.
            @Override
            protected void handleError() {
                super.handleError();
            }
        };

        final ICommandControl cc = tracker.getService(ICommandControl.class); // give me a "command control" - it
                                                                              // enables me to talk to gdb
        cc.queueCommand(mi, rm);
        try {
            // A timeout and an interrupt both fall through here; the result depends only on
            // whether the list was filled. A reply arriving after the timeout goes into a list
            // nobody reads. An interrupt stays set for the caller to see.
            gate.await(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (list.isEmpty()) {
            Logger.error(Texts.get("Error.ReadBytesTimout")); //$NON-NLS-1$
            return null;
        } else {
            return list.get(0);
        }
    }

    /**
     * Converts signed byte value to unsigned
     * 
     * @param i
     * @return
     */
    private int convertToUnsigned(int i) {
        // Maps a signed byte to 0..255, e.g. -1 becomes 255 and -128 becomes 128.
        if (i < 0) {
            return i & 0xff;
        }
        return i;
    }

    private IRunControl.IExecutionDMContext getContext() {
        return context;
    }

    public void setContext(IRunControl.IExecutionDMContext context) {
        this.context = context;
    }

}
