/*
 * Builds a FreeRTOS heap-usage view from a target that is being debugged, reading heap variables
 * and structures through the inherited readers. getData is the entry point: it resolves the heap
 * scheme once, from the debug config array, from a variable named in the preferences, or by
 * probing which heap variables exist, and stores the result on the shared FreeRTOS model. It then
 * fills a single Heap with its bounds, free and used totals and, for schemes 2, 4 and 5, a block
 * map. The map merges the free-block list with task and queue objects from the data cache, fills
 * gaps as allocated space, and for heap 5 splits the blocks per region.
 */
package com.ralvelor.freertos.gdb.tad.controller.heapusage;

import com.ralvelor.freertos.gdb.tad.Activator;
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
import com.ralvelor.freertos.gdb.tad.model.views.TadDataCache;
import com.ralvelor.freertos.gdb.tad.model.views.TadObject;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.Heap;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapRegion;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlock;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapBlockStatus;
import com.ralvelor.freertos.gdb.tad.model.views.heapusage.HeapType;
import com.ralvelor.freertos.gdb.tad.model.views.queuelist.Queue;
import com.ralvelor.freertos.gdb.tad.model.views.tasklist.Task;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class HeapFactory extends TadFactory
{	
	/**
	 * Source of the task and queue lists that getHeapBlocks marks as allocated blocks; those views
	 * must already be cached for them to appear.
	 */
	private TadDataCache dataCache;
	/**
	 * Set on each getData call that gets past the HEAP_3 early return, and read by
	 * identifyHeapType, so it is shared state between the two methods.
	 */
	private long ucHeapAddress;
	private long heapStructSize;
	private FreeRTOS freeRTOS;
	
	public HeapFactory(MemoryReader memoryReader, VariableReader variableReader, FreeRTOS freeRTOS, TadDataCache dataCache)
	{
		super(memoryReader, variableReader, freeRTOS);
		this.dataCache = dataCache;
		this.freeRTOS = freeRTOS;
	}
	
	/**
	 * Uses VARIABLE_NOT_EXISTS from the safe reads as "variable absent", so ucHeapAddress and
	 * heapStructSize must be set before this is called.
	 */
	private HeapType identifyHeapType()
	{
		if (ucHeapAddress != VARIABLE_NOT_EXISTS)
		{
			Logger.info(String.format(Texts.get("Info.HeapVariable"), "ucHeap", ucHeapAddress));
			if (heapStructSize != VARIABLE_NOT_EXISTS)
			{
				Logger.info(String.format(Texts.get("Info.HeapVariable"), "xHeapStructSize", heapStructSize));
				
				return HeapType.HEAP_4;
			}
			else
			{
				try
				{
					// Only whether the read throws matters here; the value is discarded.
					readIntVariable("heapSTRUCT_SIZE");
					
					return HeapType.HEAP_2;
				}
				catch (ReadingException e)
				{
					return HeapType.HEAP_1;
				}
			}
		}
		else
		{
			if (heapStructSize != VARIABLE_NOT_EXISTS)
			{
				try
				{
					getSize("xHeapRegions");
					
					return HeapType.HEAP_5;
				}
				catch (ReadingException e)
				{
					return HeapType.HEAP_4;
				}
			}
			
			// No heap variable was found, so the choice falls back to the configuration macro.
			if (freeRTOS.isMacroEnabled(FreeRTOSConfig.STATIC_AND_DYNAMIC_ALLOCATION))
			{
				return HeapType.STATIC_MEMORY;
			}
			
			return HeapType.HEAP_3;
		}
	}

	@Override
	public synchronized TadFactoryData getData()
	{
		List<Heap> list = new LinkedList<Heap>();
		
		try
		{			
			HeapType heapType = freeRTOS.getHeapType();
			
			// Heap 3 delegates to the C library allocator, so there is nothing to read and the
			// variable reads below are skipped.
			if (heapType == HeapType.HEAP_3)
			{
				return new TadFactoryData(list, TadFactoryDataStatus.INFORMATION, Texts.get("Info.HeapNoInfo") + "\n\nNOTE: " + Texts.get("Info.HeapTypeIdentifyHelp"));
			}
			
			// Must be read before identifyHeapType runs and before the switch, which both use
			// these two fields.
			ucHeapAddress = readAddressOfVariableSafely("ucHeap");
			heapStructSize = readIntVariableSafely("xHeapStructSize");
			
			// Try to detect heap type based on available variables
			if (heapType == HeapType.UNKNOWN)
			{
				int type = VARIABLE_NOT_EXISTS;
				long debugConfigAddress = readAddressOfVariableSafely("FreeRTOSDebugConfig");
				
				if (debugConfigAddress != 0)
				{
					type = readIntVariableSafely(FreeRTOS.FREERTOS_DEBUG_CONFIG + "[" + FreeRTOS.FREERTOS_MEMORY_SCHEME_OFFSET + "]");
					
					// A value is accepted only when it was readable and maps to a known heap type.
					if ((type != VARIABLE_NOT_EXISTS) && HeapType.valueOf(type) != HeapType.UNKNOWN)
					{
						freeRTOS.enableMacro(FreeRTOSConfig.MEMORY_SCHEME, true);
						heapType = HeapType.valueOf(type);
						Logger.info(String.format(Texts.get("Info.HeapIdentifiedFrom"), "FreeRTOSDebugConfig structure (FreeRTOSDebugConfig[5])", type));
					}
				}
				
				if (heapType == HeapType.UNKNOWN) // Could not detect heap type, try with the variable the preference names
				{
					type = readIntVariableSafely(Activator.getDefault().getPreferenceStore().getString("FreeRTOSMemoryScheme"));
					
					if ((type != VARIABLE_NOT_EXISTS) && HeapType.valueOf(type) != HeapType.UNKNOWN)
					{
						freeRTOS.enableMacro(FreeRTOSConfig.MEMORY_SCHEME, true);
						heapType = HeapType.valueOf(type);
						Logger.info(String.format(Texts.get("Info.HeapIdentifiedFrom"), "freeRTOSMemoryScheme variable (configFRTOS_MEMORY_SCHEME)", type));
					}
				}
				
				if (heapType == HeapType.UNKNOWN) // Still not detected, try to find out the heap type based on available heap variables
				{
					Logger.info(Texts.get("Info.HeapTypeIdentifyFromVariable"));
					Logger.info(Texts.get("Info.HeapTypeIdentifyHelp"));
					
					freeRTOS.enableMacro(FreeRTOSConfig.MEMORY_SCHEME, false);
					heapType = identifyHeapType();
					
					Logger.info(String.format(Texts.get("Info.HeapIdentifiedFrom"), "available heap variables", heapType.getType()));
				}
				
				freeRTOS.setHeapType(heapType);
			}
			
			Heap heap = new Heap(heapType);
			
			// Reads the stored type, which equals heapType after detection.
			switch (freeRTOS.getHeapType())
			{
			case STATIC_MEMORY:
			case HEAP_3:
			case UNKNOWN:
				return new TadFactoryData(list, TadFactoryDataStatus.INFORMATION, Texts.get("Info.HeapNoInfo") + "\n\nNOTE: " + Texts.get("Info.HeapTypeIdentifyHelp"));
			case HEAP_1:
			{
				heap.setHeapStart(ucHeapAddress);
				long length = getSize("ucHeap");
				heap.setHeapEnd(ucHeapAddress + length);
				// Heap 1 only bumps an offset, so free space is the array length minus that
				// offset; for a 1000-byte ucHeap and xNextFreeByte 300, free is 700 and used is
				// 300.
				long nextFreeByte = readLongVariable("xNextFreeByte");
				heap.setFree(length - nextFreeByte);
				heap.setUsed(length - heap.getFree());
				break;
			}
			case HEAP_2:
			case HEAP_4:
			case HEAP_5:
			{
				long length = 0;
				long xStart = readAddressOfVariable("xStart");
				long freeBytesRemaining = readIntVariable("xFreeBytesRemaining");
				heap.setFree(freeBytesRemaining);

				if (heapType == HeapType.HEAP_5)
				{
					long memSize = 0;
					
					try
					{
						memSize = getSize("xHeapRegions");
					}
					catch (ReadingException e)
					{
						return new TadFactoryData(list, TadFactoryDataStatus.INFORMATION, Texts.get("Info.Heap5RegionsUndef"));
					}
					
					// Region count is the array's byte size divided by one entry's size; entries
					// of size zero are skipped and do not add to the total length.
					long heapRegions = memSize / getStructSize("HeapRegion");
					List<HeapRegion> heap5regions = new LinkedList<HeapRegion>();
					
					for (int i = 0; i < heapRegions; i++)
					{
						long address = readAddressOfVariable("xHeapRegions[" + i + "]");
						long size = readLongAtAddress(address, "HeapRegion", "xSizeInBytes");
						
						if (size > 0)
						{
							length += size;
							
							long startAddress = readLongAtAddress(address, "HeapRegion", "pucStartAddress");
							heap5regions.add(new HeapRegion(startAddress, size));
						}
					}
					
					heap.setHeap5regions(sortHeapRegionsByAddress(heap5regions));
					// The region list was sorted in place on the line above, so the first entry
					// has the lowest start and the last entry gives the end; with no regions, the
					// range falls back to xStart plus the summed length.
					long address = heap5regions.size() > 0 ? heap5regions.get(0).getStartAddress() : xStart;
					heap.setHeapStart(address);
					address = heap5regions.size() > 0 ? heap5regions.get(heap5regions.size() - 1).getEndAddress() : heap.getHeapStart() + length;
					heap.setHeapEnd(address);
				}
				else
				{
					heap.setHeapStart(ucHeapAddress);
					length = getSize("ucHeap");
					heap.setHeapEnd(ucHeapAddress + length);
				}
				
				// Used space comes from the total length minus the free-byte counter, not from the
				// block map.
				heap.setUsed(length - freeBytesRemaining);
				
				if (heapType != HeapType.HEAP_2)
				{
					// Heap 2 is excluded because only the other schemes read a minimum-ever free
					// value here.
					heap.setMinFree(readIntVariable("xMinimumEverFreeBytesRemaining"));
				}
				
				if (xStart > 0)
				{
					// xStart is the list head, so its next pointer is the first real free block;
					// zero means no free block exists.
					long nextFreeBlock = readLongAtAddress(xStart, "A_BLOCK_LINK", "pxNextFreeBlock");
					
					if ((nextFreeBlock != 0x00000000) && (heap.getSize() > 0)) // Heap is not completely allocated
					{
						// Sorted first because addAllocatedBlocks fills gaps between neighbours
						// and assumes ascending start addresses; inserted blocks are then sorted
						// again.
						List<HeapBlock> blocks = sortHeapBlocksByAddress(getHeapBlocks(nextFreeBlock, heap.getHeapEnd()));

						blocks = sortHeapBlocksByAddress(addAllocatedBlocks(blocks, heap.getHeapStart()));
						
						if (heapType == HeapType.HEAP_5)
						{
							for (HeapRegion region : heap.getHeap5regions())
							{
								long usage = 0;
								List<HeapBlock> heapBlocksInRegion = new LinkedList<HeapBlock>();
								
								for (HeapBlock block : blocks)
								{		
									// Blocks are in address order, so the first block past the
									// region end ends the scan for this region.
									if (block.getStartAddress() > region.getEndAddress())
									{
										break; // Block outside of region
									}
									
									if (block.getEndAddress() < region.getStartAddress())
									{
										continue; // Block outside of region
									}
									
									long diff = 0;
									
									// A block that crosses a region edge is clipped: when it runs
									// past the region end by diff bytes, its size drops by diff,
									// and one that starts before the region is moved to the region
									// start and shortened by the same rule.
									if (block.getStartAddress() >= region.getStartAddress() && block.getEndAddress() <= region.getEndAddress()) // Block completely in region
									{
										heapBlocksInRegion.add(block);
									}
									else if (block.getEndAddress() > region.getEndAddress()) // Block end not in region
									{
										diff = block.getEndAddress() - region.getEndAddress(); // Calculate overflow
										heapBlocksInRegion.add(new HeapBlock(block.getStartAddress(), block.getSize() - diff, block.getStatus()));
									}
									else // Block start not in region
									{
										diff = region.getStartAddress() - block.getStartAddress(); // Calculate overflow
										heapBlocksInRegion.add(new HeapBlock(region.getStartAddress(), block.getSize() - diff, block.getStatus()));
									}
									
									if (block.getStatus() == HeapBlockStatus.ALLOCATED) // Update usage
									{
										// Only allocated bytes inside the region count, so a
										// clipped block adds its size minus the overflow.
										usage += (block.getSize() - diff);
									}
								}
								
								heapBlocksInRegion = addAllocatedBlocks(heapBlocksInRegion, region.getStartAddress());
								region.setUsed(usage);
								region.setHeapBlocks(heapBlocksInRegion);
							}
							
							// The combined list is rebuilt from the per-region lists, so clipped
							// pieces and per-region gap fillers replace the original blocks.
							blocks.clear(); // Herein collecting all blocks from all regions
							
							for (HeapRegion region : heap.getHeap5regions())
							{
								for (HeapBlock block : region.getHeapBlocks())
								{
									blocks.add(block);
								}
							}
						}
						
						heap.setHeapBlocks(sortHeapBlocksByAddress(blocks));
					}
				}	
				
				break;
			}
			default:
				break;
			}
			
			list.add(heap);
		}
		catch (ReadingException e)
		{
			Logger.exception(e, e.getSummary());
			return new TadFactoryData(list, TadFactoryDataStatus.WARNING, String.format(Texts.get("Error.CouldNotGetHeapFactoryData") + "\n" + Texts.get("Info.HeapTypeIdentifyHelp"), TadModel.HEAP_USAGE, freeRTOS.getHeapType().getType()));
		}
		
		return new TadFactoryData(list, TadFactoryDataStatus.SUCCESS, null);
	}
	
	private List<HeapBlock> sortHeapBlocksByAddress(List<HeapBlock> blocks)
	{		
		Collections.sort(blocks, new Comparator<HeapBlock>()
		{
		    @Override
		    public int compare(HeapBlock block1, HeapBlock block2)
		    {
		        if (block1.getStartAddress() < block2.getStartAddress())
		        {
		        	return -1;
		        }
		        else if (block1.getStartAddress() > block2.getStartAddress())
		        {
		        	return 1;
		        }
		        else
		        {
		        	return 0;
		        }
		    }
		});
		
		return blocks;
	}
	
	private List<HeapRegion> sortHeapRegionsByAddress(List<HeapRegion> regions)
	{		
		Collections.sort(regions, new Comparator<HeapRegion>()
		{
		    @Override
		    public int compare(HeapRegion region1, HeapRegion region2)
		    {
		        if (region1.getStartAddress() < region2.getStartAddress())
		        {
		        	return -1;
		        }
		        else if (region1.getStartAddress() > region2.getStartAddress())
		        {
		        	return 1;
		        }
		        else
		        {
		        	return 0;
		        }
		    }
		});
		
		return regions;
	}
	
	/**
	 * Inserts ALLOCATED filler blocks wherever two sorted blocks leave a gap, and before the first
	 * block when it does not begin at regionAddress. For a block ending at 0x10FF followed by one
	 * starting at 0x1200, the filler starts at 0x1100 with size 0x1200 - 0x10FF - 1 = 0x100. A
	 * null or empty list is returned unchanged.
	 */
	private List<HeapBlock> addAllocatedBlocks(List<HeapBlock> blocks, long regionAddress)
	{
		if ((blocks != null) && (blocks.size() > 0))
		{
			for (int i = 0; i < blocks.size() - 1; i++)
			{
				HeapBlock block = blocks.get(i);
				HeapBlock nextBlock = blocks.get(i + 1);
				
				if (block.getEndAddress() + 1 < nextBlock.getStartAddress()) // Missing fragment detected
				{
					// The index is advanced past the inserted filler, so the next comparison runs
					// from the filler to the following block.
					blocks.add(++i, new HeapBlock(block.getEndAddress() + 1, nextBlock.getStartAddress() - block.getEndAddress() - 1, HeapBlockStatus.ALLOCATED));
				}
			}
			
			HeapBlock firstBlock = blocks.get(0);
			
			if (regionAddress + 1 < firstBlock.getStartAddress()) // First block does not start at heap start
			{
				blocks.add(0, new HeapBlock(regionAddress, firstBlock.getStartAddress() - regionAddress, HeapBlockStatus.ALLOCATED));
			}
			
			return blocks;
		}
		else
		{
			return blocks;
		}
	}
	
	/**
	 * Walks the free list from nextFreeBlock, then appends the TCB and stack of each cached task
	 * and each cached queue as allocated blocks. The result is unsorted and may overlap, so
	 * callers sort it.
	 */
	private synchronized List<HeapBlock> getHeapBlocks(long nextFreeBlock, long heapEndAddress) throws ReadingException
	{
		List<HeapBlock> heapBlocks = new LinkedList<HeapBlock>();
		
		// Read FreeRTOS heap blocks
		while ((nextFreeBlock != 0x00000000) && (nextFreeBlock < heapEndAddress))
		{
			long blockSize = readLongAtAddress(nextFreeBlock, "A_BLOCK_LINK", "xBlockSize");
			
			// A block is kept only when its size is positive and smaller than the distance left to
			// the heap end; the walk still follows its link even when the block is dropped.
			if (blockSize > 0 && blockSize < heapEndAddress - nextFreeBlock)
			{
				heapBlocks.add(new HeapBlock(nextFreeBlock, blockSize, HeapBlockStatus.FREE));
			}
			
			nextFreeBlock = readLongAtAddress(nextFreeBlock, "A_BLOCK_LINK", "pxNextFreeBlock");
		}
		
		// Add tasks
		List<? extends TadObject> tasks = dataCache.getViewTadObjects(TadModel.TASK_LIST);
		
		if (tasks != null && !tasks.isEmpty())
		{
			// Every task gets a TCB block of the struct size plus a block for its stack at the
			// stack base.
			long sizeOfTCB = getStructSize("tskTaskControlBlock");
			
			for (TadObject obj : tasks)
			{
				Task task = (Task)obj;
				heapBlocks.add(new HeapBlock(task.getAddress(), sizeOfTCB, HeapBlockStatus.ALLOCATED, task.getName() + " (" + Texts.get("Label.Task") + " " + Texts.get("Label.Task.TCB") + ")"));
				heapBlocks.add(new HeapBlock(task.getStack().getBaseAddress(), task.getStack().getSize(), HeapBlockStatus.ALLOCATED, task.getName() + " (" + Texts.get("Label.Task") + " " + Texts.get("Label.Task.Stack") + ")"));
			}
		}
		
		// Add queues
		List<? extends TadObject> queues = dataCache.getViewTadObjects(TadModel.QUEUE_LIST);
		
		if (queues != null && !queues.isEmpty())
		{
			long sizeOfQueueDefinition = getStructSize("QueueDefinition");
			
			for (TadObject obj : queues)
			{
				Queue queue = (Queue)obj;
				// A queue block covers the queue structure followed by its data area, so its size
				// is the struct size plus the data size.
				heapBlocks.add(new HeapBlock(queue.getAddress(), sizeOfQueueDefinition + queue.getDataSize(), HeapBlockStatus.ALLOCATED, queue.getName() + " (" + Texts.get("Label.Queue") + ")"));
			}
			
			return heapBlocks;
		}
		else
		{
			return heapBlocks;
		}
	}
}
