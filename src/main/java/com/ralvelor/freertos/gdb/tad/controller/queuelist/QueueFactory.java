/*
 * Builds the queue list view by walking the FreeRTOS queue registry array xQueueRegistry through
 * the inherited debugger readers. getData works out the registry size once and caches it on the
 * shared FreeRTOS object. It then calls getQueue for each slot with a positive address. getQueue
 * follows the slot's handle into the QueueDefinition and reads its counters, pointers,
 * waiting-task lists and stored items. A failed read of an optional field switches the matching
 * FreeRTOSConfig flag, and later queues and other factories sharing that object see the change.
 */
package com.ralvelor.freertos.gdb.tad.controller.queuelist;

import com.ralvelor.freertos.gdb.tad.ReadingException;
import com.ralvelor.freertos.gdb.tad.controller.TadFactory;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryData;
import com.ralvelor.freertos.gdb.tad.controller.TadFactoryDataStatus;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOSConfig;
import com.ralvelor.freertos.gdb.tad.model.readers.MemoryReader;
import com.ralvelor.freertos.gdb.tad.model.readers.VariableReader;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.Queue;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueData;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueType;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTask;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.QueueWaitingTaskOperation;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.LinkedList;
import java.util.List;

public class QueueFactory extends TadFactory {
	
	private FreeRTOS freeRTOS;
	
	public QueueFactory(MemoryReader memoryReader, VariableReader variableReader, FreeRTOS freeRTOS) {
		super(memoryReader, variableReader, freeRTOS);
		this.freeRTOS = freeRTOS;
	}

	@Override
	public synchronized TadFactoryData getData() {
		List<Queue> queueItems = new LinkedList<Queue>();
		
		// The registry size is read only on the first call. On failure it is stored as 0, so this
		// call and every later call return the warning below without retrying.
		if (freeRTOS.getQueueRegistrySize() == null) {
			try {
				freeRTOS.setQueueRegistrySize(getSize("xQueueRegistry"));
			} catch (ReadingException e) {
				Logger.error(Texts.get("Warning.Dependency.Queue"));
				freeRTOS.setQueueRegistrySize(0L);
			}
		}
		// A non-positive address from the safe read means the registry symbol could not be
		// located.
		if (freeRTOS.getQueueRegistrySize() == 0 || readAddressOfVariableSafely("xQueueRegistry") < 1) {
			return new TadFactoryData(queueItems, TadFactoryDataStatus.WARNING, Texts.get("Warning.Dependency.Queue"));
		}
		
		try {
			long queueRegistryItemSize = getStructSize("QUEUE_REGISTRY_ITEM");
			if (queueRegistryItemSize > 0) {
				// Slots are the array's bytes divided by one item's bytes, e.g. a 64-byte registry
				// of 8-byte items gives 8 slots. A non-positive item size skips the loop and still
				// yields SUCCESS with no queues.
				long numberOfQueues = freeRTOS.getQueueRegistrySize() / queueRegistryItemSize;
				for (int i = 0; i < numberOfQueues; i++) {
					String readFrom = "xQueueRegistry" + "[" + i + "]";
					long queueAddress = readAddressOfVariableSafely(readFrom);
					if (queueAddress > 0) {
						Queue queue = getQueue(queueAddress);
						if (queue != null) {
							queueItems.add(queue);
						}
					}
					else {
						Logger.error(String.format(Texts.get("Error.CannotReadFrom"), readFrom));
					}
				}
			}
		} catch (ReadingException e) {
			// A ReadingException thrown by getQueue ends the whole view with ERROR. Only the
			// queues gathered before it are returned.
			Logger.exception(e, e.getSummary());
			return new TadFactoryData(queueItems, TadFactoryDataStatus.ERROR, String.format(Texts.get("Error.CouldNotGetFactoryData"), TadModel.QUEUE_LIST));
		}
		return new TadFactoryData(queueItems, TadFactoryDataStatus.SUCCESS, null); 
	}
		
	private synchronized Queue getQueue(long queueAddress) throws ReadingException {
		Queue queue;
		long queueHandle;
		long pcQueueName;
		try {
			// A registry item that cannot be read, or whose handle or name pointer is 0, yields
			// null, and getData skips that slot. Reads after this point throw instead.
			queueHandle = readLongAtAddress(queueAddress, "QUEUE_REGISTRY_ITEM", "xHandle");
			pcQueueName = readLongAtAddress(queueAddress, "QUEUE_REGISTRY_ITEM", "pcQueueName");
		} catch (ReadingException e) {
			return null;
		}
		if (queueHandle == 0 || pcQueueName == 0) {
			return null;
		}
		String queueName = readTextAtAddress(pcQueueName);
		long maxLength = readLongAtAddressSafely(queueHandle, "QueueDefinition", "uxLength");
		long currentLength = readLongAtAddressSafely(queueHandle, "QueueDefinition", "uxMessagesWaiting");
		int itemSize = readIntAtAddressSafely(queueHandle, "QueueDefinition", "uxItemSize");
		long queueHead = readLongAtAddressSafely(queueHandle, "QueueDefinition", "pcHead");
		long queueTail = readLongAtAddressSafely(queueHandle, "QueueDefinition", "pcTail");
		long readFrom = readLongAtAddressSafely(queueHandle, "QueueDefinition", "u.pcReadFrom");
		long writeTo = readLongAtAddressSafely(queueHandle, "QueueDefinition", "pcWriteTo");
		queue = new Queue(queueHandle, queueName, maxLength, currentLength, itemSize, queueHead, queueTail, readFrom, writeTo);
		
		// The queue type needs ucQueueType. The first failed read turns USE_TRACE off for all
		// later queues and tasks.
		if (freeRTOS.isMacroEnabled(FreeRTOSConfig.USE_TRACE)) {
			try {
				int queueTypeNum = readIntAtAddress(queueHandle, "QueueDefinition", "ucQueueType");
				queue.setType(determineQueueType(queue, queueTypeNum));
			} catch (ReadingException e) {
				freeRTOS.enableMacro(FreeRTOSConfig.USE_TRACE, false);
			}
		}
		
		// Null means not probed yet. The flag becomes true on a positive ucStaticallyAllocated and
		// false when the field is missing, and it stays null when the field reads 0.
		if (freeRTOS.isMacroEnabled(FreeRTOSConfig.STATIC_AND_DYNAMIC_ALLOCATION) == null) {
			try {
				if (readLongAtAddress(queueHandle, "QueueDefinition", "ucStaticallyAllocated") > 0) {
					freeRTOS.enableMacro(FreeRTOSConfig.STATIC_AND_DYNAMIC_ALLOCATION, true);
				}
			} catch (ReadingException e) {
				freeRTOS.enableMacro(FreeRTOSConfig.STATIC_AND_DYNAMIC_ALLOCATION, false);
			}
		}
		
		// Each operation's value names a list inside QueueDefinition. TaskFactory compares that
		// list's address with a task's event-list container. Only the first waiting task's name is
		// read, along with the total count.
		for (QueueWaitingTaskOperation operation : QueueWaitingTaskOperation.values()) {
			int waitingCount = readIntAtAddressSafely(queueHandle, "QueueDefinition", operation.getValue() + ".uxNumberOfItems");
			if (waitingCount > 0) {
				queue.addWaitingTask(operation, new QueueWaitingTask(
						readAddressAtAddress(queueHandle, "QueueDefinition", operation.getValue()), 
						readTaskName(readLongAtAddress(queueHandle, "QueueDefinition", operation.getValue() + ".xListEnd.pxNext.pvOwner")), 
						waitingCount));
			}
		}
		

		// The whole storage ring is read in 4-byte words. The oldest item follows the one last
		// read at pcReadFrom, wrapping from the tail to the head; with itemSize 8 and pcReadFrom
		// at the head, the first item covers words 2 and 3.
		if (queue.getDataSize() > 0 && queue.getHead() > 0) {
			long ringSize = queue.getMaxLength() * queue.getDataItemSize();
			List<Long> blocks = readMemoryBlock(queue.getHead(), ringSize, QueueData.BYTES_TO_READ);

			if (blocks != null && !blocks.isEmpty()) {
				List<QueueData> data = new LinkedList<QueueData>();
				int index;
				// currentLength items are taken in the order they are received.
				for (int i = 0; i < queue.getCurrentLength(); i++) {
					// The item's byte offset from the head is taken modulo the ring and turned
					// into a word index. For example, maxLength 4, item size 8 (ring 32) and
					// pcReadFrom at head+24 give (24+8) mod 32 = 0, so the first item wraps to
					// words 0 and 1.
					index = (int) (Math.floorMod(queue.getReadFrom() - queue.getHead() + (i + 1L) * queue.getDataItemSize(), ringSize) / QueueData.BYTES_TO_READ);
					data.add(new QueueData(i + 1, queue.getHead() + QueueData.BYTES_TO_READ * index, blocks.subList(index, index + queue.getDataItemSize() / QueueData.BYTES_TO_READ)));
				}
				queue.setData(data);
			}
		}
		
		
		return queue;
	}



	/**
	 * Codes 1 to 4 map directly. Any other code is judged from the layout: zero item size with a
	 * null head is MUTEX, zero item size otherwise is BINARY_SEMAPHORE, and a nonzero item size is
	 * QUEUE.
	 */
	private QueueType determineQueueType(Queue queue, int type) {
		switch(type) {
		case 1: return QueueType.MUTEX;
		case 2: return QueueType.COUNTING_SEMAPHORE;
		case 3: return QueueType.BINARY_SEMAPHORE;
		case 4: return QueueType.RECURSIVE_MUTEX;
		default: 
			if (queue.getDataItemSize() == 0) {
				return queue.getHead() == 0 ? QueueType.MUTEX : QueueType.BINARY_SEMAPHORE;
			} else {
				return QueueType.QUEUE;
			}
		}
	}

}
