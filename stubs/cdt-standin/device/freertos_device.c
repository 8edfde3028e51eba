/*
 * Stand-in for a device running FreeRTOS (no kernel is served to build for this host): main()
 * builds, with ordinary C code, kernel data in the layout the plug-in reads (tasks in the ready,
 * delayed and suspended lists, registered queues, software timers, a heap_4 or, with -DHEAP5, a
 * heap_5 heap with the kernel objects carved out of it), then loops: it changes a little (the
 * running task, a semaphore's count, the run-time counters) and calls vStop(), where the CDT
 * stand-in's launch puts a breakpoint. With -DNO_FREERTOS only that loop is left.
 * Built with: gcc -g -O0 -no-pie -fno-pie (see build-fixtures.sh).
 */
#include <stddef.h>
#include <stdint.h>
#include <string.h>

volatile unsigned long ulStops;

/* the launch puts its breakpoint here */
void vStop(void) {
	ulStops++;
}

#ifndef NO_FREERTOS

typedef unsigned long UBaseType_t;
typedef unsigned long TickType_t;
typedef uint32_t StackType_t;

struct xLIST;
struct xLIST_ITEM {
	TickType_t xItemValue;
	struct xLIST_ITEM *pxNext;
	struct xLIST_ITEM *pxPrevious;
	void *pvOwner;
	struct xLIST *pvContainer;
};
typedef struct xLIST_ITEM ListItem_t;
struct xMINI_LIST_ITEM {
	TickType_t xItemValue;
	struct xLIST_ITEM *pxNext;
	struct xLIST_ITEM *pxPrevious;
};
typedef struct xLIST {
	UBaseType_t uxNumberOfItems;
	ListItem_t *pxIndex;
	struct xMINI_LIST_ITEM xListEnd;
} List_t;

typedef struct tskTaskControlBlock {
	volatile StackType_t *pxTopOfStack;
	ListItem_t xStateListItem;
	ListItem_t xEventListItem;
	UBaseType_t uxPriority;
	StackType_t *pxStack;
	char pcTaskName[16];
	StackType_t *pxEndOfStack;
	UBaseType_t uxTCBNumber;
	UBaseType_t uxTaskNumber;
	UBaseType_t uxBasePriority;
	UBaseType_t uxMutexesHeld;
	uint32_t ulRunTimeCounter;
} TCB_t;

typedef struct QueueDefinition {
	int8_t *pcHead;
	int8_t *pcTail;
	int8_t *pcWriteTo;
	union {
		int8_t *pcReadFrom;
		UBaseType_t uxRecursiveCallCount;
	} u;
	List_t xTasksWaitingToSend;
	List_t xTasksWaitingToReceive;
	volatile UBaseType_t uxMessagesWaiting;
	UBaseType_t uxLength;
	UBaseType_t uxItemSize;
	volatile int8_t cRxLock;
	volatile int8_t cTxLock;
	uint8_t ucStaticallyAllocated;
	UBaseType_t uxQueueNumber;
	uint8_t ucQueueType;
} Queue_t;

typedef struct QUEUE_REGISTRY_ITEM {
	const char *pcQueueName;
	Queue_t *xHandle;
} QueueRegistryItem_t;

typedef void (*TimerCallbackFunction_t)(void *xTimer);
typedef struct tmrTimerControl {
	const char *pcTimerName;
	ListItem_t xTimerListItem;
	TickType_t xTimerPeriodInTicks;
	UBaseType_t uxAutoReload;
	void *pvTimerID;
	TimerCallbackFunction_t pxCallbackFunction;
	UBaseType_t uxTimerNumber;
} Timer_t;

typedef struct A_BLOCK_LINK {
	struct A_BLOCK_LINK *pxNextFreeBlock;
	size_t xBlockSize;
} BlockLink_t;

typedef struct HeapRegion {
	uint8_t *pucStartAddress;
	size_t xSizeInBytes;
} HeapRegion_t;

#define configMAX_PRIORITIES 5
#define queueQUEUE_TYPE_BASE 0
#define queueQUEUE_TYPE_MUTEX 1
#define queueQUEUE_TYPE_COUNTING_SEMAPHORE 2

/* kernel version 10.0.1; index 5: memory scheme (unknown for heap_5, told by freeRTOSMemoryScheme) */
#ifdef HEAP5
__attribute__((used)) const uint8_t FreeRTOSDebugConfig[] = { 1, 0, 10, 0, 1, 0xFF };
__attribute__((used)) volatile int freeRTOSMemoryScheme = 5;
#else
__attribute__((used)) const uint8_t FreeRTOSDebugConfig[] = { 1, 0, 10, 0, 1, 4 };
#endif

List_t pxReadyTasksLists[configMAX_PRIORITIES];
List_t xDelayedTaskList1, xDelayedTaskList2, xPendingReadyList, xSuspendedTaskList;
List_t *volatile pxDelayedTaskList = &xDelayedTaskList1;
List_t *volatile pxOverflowDelayedTaskList = &xDelayedTaskList2;
TCB_t *volatile pxCurrentTCB;
uint32_t ulTotalRunTime;
QueueRegistryItem_t xQueueRegistry[8];
List_t xActiveTimerList1, xActiveTimerList2;
List_t *pxCurrentTimerList = &xActiveTimerList1;
List_t *pxOverflowTimerList = &xActiveTimerList2;

static const size_t xHeapStructSize = (sizeof(BlockLink_t) + 7) & ~(size_t) 7;
static const size_t xBlockAllocatedBit = (size_t) 1 << (sizeof(size_t) * 8 - 1);
static BlockLink_t xStart;
static size_t xFreeBytesRemaining, xMinimumEverFreeBytesRemaining;

#ifdef HEAP5
static uint8_t ucRegion1[3072] __attribute__((aligned(8)));
static uint8_t ucRegion2[6144] __attribute__((aligned(8)));
HeapRegion_t xHeapRegions[] = { { ucRegion1, sizeof(ucRegion1) }, { ucRegion2, sizeof(ucRegion2) }, { NULL, 0 } };
#else
static uint8_t ucHeap[8192] __attribute__((aligned(8)));
#endif

/* allocation point of the region being carved, and its end */
static uint8_t *pucNext, *pucRegionEnd;
static BlockLink_t *pxLastFree = &xStart;

static void *pvPortMalloc(size_t xSize) {
	BlockLink_t *pxBlock = (BlockLink_t *) pucNext;
	pxBlock->pxNextFreeBlock = NULL;
	pxBlock->xBlockSize = (xHeapStructSize + ((xSize + 7) & ~(size_t) 7)) | xBlockAllocatedBit;
	pucNext += pxBlock->xBlockSize & ~xBlockAllocatedBit;
	return (uint8_t *) pxBlock + xHeapStructSize;
}

/* puts an allocated block back on the free list (blocks are freed in address order) */
static void vPortFree(void *pv) {
	BlockLink_t *pxBlock = (BlockLink_t *) ((uint8_t *) pv - xHeapStructSize);
	pxBlock->xBlockSize &= ~xBlockAllocatedBit;
	pxLastFree->pxNextFreeBlock = pxBlock;
	pxLastFree = pxBlock;
	xFreeBytesRemaining += pxBlock->xBlockSize;
}

/* ends the region: the rest is one free block, followed by the region's end marker */
static void vEndRegion(void) {
	BlockLink_t *pxEnd = (BlockLink_t *) (pucRegionEnd - xHeapStructSize);
	BlockLink_t *pxRest = (BlockLink_t *) pucNext;
	pxRest->xBlockSize = (uint8_t *) pxEnd - pucNext;
	pxLastFree->pxNextFreeBlock = pxRest;
	xFreeBytesRemaining += pxRest->xBlockSize;
	pxRest->pxNextFreeBlock = pxEnd;
	pxEnd->xBlockSize = 0;
	pxEnd->pxNextFreeBlock = NULL;
	pxLastFree = pxEnd;
}

static void vStartRegion(uint8_t *pucStart, size_t xSize) {
	pucNext = pucStart;
	pucRegionEnd = pucStart + xSize;
}

static void vListInitialise(List_t *pxList) {
	pxList->pxIndex = (ListItem_t *) &pxList->xListEnd;
	pxList->xListEnd.xItemValue = ~(TickType_t) 0;
	pxList->xListEnd.pxNext = (ListItem_t *) &pxList->xListEnd;
	pxList->xListEnd.pxPrevious = (ListItem_t *) &pxList->xListEnd;
	pxList->uxNumberOfItems = 0;
}

static void vListInsertEnd(List_t *pxList, ListItem_t *pxItem, void *pvOwner) {
	ListItem_t *pxEnd = (ListItem_t *) &pxList->xListEnd;
	pxItem->pvOwner = pvOwner;
	pxItem->pxNext = pxEnd;
	pxItem->pxPrevious = pxList->xListEnd.pxPrevious;
	pxList->xListEnd.pxPrevious->pxNext = pxItem;
	pxList->xListEnd.pxPrevious = pxItem;
	pxItem->pvContainer = pxList;
	pxList->uxNumberOfItems++;
}

static UBaseType_t uxNextNumber = 1;

static Queue_t *xQueueCreate(const char *pcName, UBaseType_t uxLength, UBaseType_t uxItemSize, uint8_t ucType) {
	Queue_t *pxQueue = pvPortMalloc(sizeof(Queue_t) + uxLength * uxItemSize);
	memset(pxQueue, 0, sizeof(Queue_t));
	pxQueue->pcHead = uxItemSize == 0 ? (int8_t *) pxQueue : (int8_t *) (pxQueue + 1);
	pxQueue->pcTail = pxQueue->pcHead + uxLength * uxItemSize;
	pxQueue->pcWriteTo = pxQueue->pcHead;
	pxQueue->u.pcReadFrom = pxQueue->pcHead + (uxLength - 1) * uxItemSize;
	pxQueue->uxLength = uxLength;
	pxQueue->uxItemSize = uxItemSize;
	pxQueue->ucQueueType = ucType;
	pxQueue->uxQueueNumber = uxNextNumber;
	vListInitialise(&pxQueue->xTasksWaitingToSend);
	vListInitialise(&pxQueue->xTasksWaitingToReceive);
	xQueueRegistry[uxNextNumber++ - 1] = (QueueRegistryItem_t) { pcName, pxQueue };
	return pxQueue;
}

static void vQueueSend(Queue_t *pxQueue, const void *pvItem) {
	memcpy(pxQueue->pcWriteTo, pvItem, pxQueue->uxItemSize);
	pxQueue->pcWriteTo += pxQueue->uxItemSize;
	if (pxQueue->pcWriteTo >= pxQueue->pcTail) {
		pxQueue->pcWriteTo = pxQueue->pcHead;
	}
	pxQueue->uxMessagesWaiting++;
}

static void vQueueReceive(Queue_t *pxQueue, void *pvBuffer) {
	pxQueue->u.pcReadFrom += pxQueue->uxItemSize;
	if (pxQueue->u.pcReadFrom >= pxQueue->pcTail) {
		pxQueue->u.pcReadFrom = pxQueue->pcHead;
	}
	memcpy(pvBuffer, pxQueue->u.pcReadFrom, pxQueue->uxItemSize);
	pxQueue->uxMessagesWaiting--;
}

static UBaseType_t uxTaskNumber = 0;

/* a task whose stack of uxDepth words has used its top uxUsedWords words */
static TCB_t *xTaskCreate(const char *pcName, UBaseType_t uxPriority, UBaseType_t uxDepth, UBaseType_t uxUsedWords,
		List_t *pxStateList) {
	TCB_t *pxTCB = pvPortMalloc(sizeof(TCB_t));
	memset(pxTCB, 0, sizeof(TCB_t));
	pxTCB->pxStack = pvPortMalloc(uxDepth * sizeof(StackType_t));
	memset(pxTCB->pxStack, 0xA5, uxDepth * sizeof(StackType_t));
	pxTCB->pxEndOfStack = pxTCB->pxStack + uxDepth - 1;
	for (UBaseType_t i = 0; i < uxUsedWords; i++) {
		pxTCB->pxEndOfStack[-(long) i] = 0x1000 + i;
	}
	pxTCB->pxTopOfStack = pxTCB->pxEndOfStack - uxUsedWords;
	strncpy(pxTCB->pcTaskName, pcName, sizeof(pxTCB->pcTaskName) - 1);
	pxTCB->uxPriority = pxTCB->uxBasePriority = uxPriority;
	pxTCB->uxTCBNumber = ++uxTaskNumber;
	pxTCB->uxTaskNumber = uxTaskNumber;
	vListInsertEnd(pxStateList, &pxTCB->xStateListItem, pxTCB);
	return pxTCB;
}

static Timer_t *xTimerCreate(const char *pcName, TickType_t xPeriod, UBaseType_t uxAutoReload, void *pvTimerID,
		TimerCallbackFunction_t pxCallback, List_t *pxList) {
	Timer_t *pxTimer = pvPortMalloc(sizeof(Timer_t));
	*pxTimer = (Timer_t) { pcName, { 0 }, xPeriod, uxAutoReload, pvTimerID, pxCallback, (UBaseType_t) pvTimerID + 10 };
	vListInsertEnd(pxList, &pxTimer->xTimerListItem, pxTimer);
	return pxTimer;
}

void vBlinkCallback(void *xTimer) {
}

void vTimeoutCallback(void *xTimer) {
}

static TCB_t *pxMain, *pxIdle, *pxLogger;
static Queue_t *pxCountSem;

static void vCreateKernelObjects(void) {
	for (int i = 0; i < configMAX_PRIORITIES; i++) {
		vListInitialise(&pxReadyTasksLists[i]);
	}
	vListInitialise(&xDelayedTaskList1);
	vListInitialise(&xDelayedTaskList2);
	vListInitialise(&xPendingReadyList);
	vListInitialise(&xSuspendedTaskList);
	vListInitialise(&xActiveTimerList1);
	vListInitialise(&xActiveTimerList2);
#ifdef HEAP5
	vStartRegion(ucRegion1, sizeof(ucRegion1));
#else
	vStartRegion(ucHeap, sizeof(ucHeap));
#endif
	/* a queue of 8-byte items, full with two, the second in the slot of one received before (so
	 * the oldest is not at the head); a mutex, a counting semaphore, an empty queue */
	Queue_t *pxSensorQueue = xQueueCreate("SensorQueue", 2, 8, queueQUEUE_TYPE_BASE);
	uint64_t ullReceived = 0x7, ullFirst = 0x0000002A00000017ULL, ullSecond = 0x216F6C6C6548ULL;
	vQueueSend(pxSensorQueue, &ullReceived);
	vQueueSend(pxSensorQueue, &ullFirst);
	vQueueReceive(pxSensorQueue, &ullReceived);
	vQueueSend(pxSensorQueue, &ullSecond);
	Queue_t *pxMutex = xQueueCreate("LockMutex", 1, 0, queueQUEUE_TYPE_MUTEX);
	pxCountSem = xQueueCreate("CountSem", 5, 0, queueQUEUE_TYPE_COUNTING_SEMAPHORE);
	pxCountSem->uxMessagesWaiting = 3;
	Queue_t *pxCmdQueue = xQueueCreate("CmdQueue", 4, 4, queueQUEUE_TYPE_BASE);
	void *pvScratch = pvPortMalloc(200);

	pxIdle = xTaskCreate("IDLE", 0, 64, 12, &pxReadyTasksLists[0]);
	pxMain = xTaskCreate("Main", 2, 128, 40, &pxReadyTasksLists[2]);
	/* Logger holds the mutex and inherits Worker's priority 3 */
	pxLogger = xTaskCreate("Logger", 1, 96, 20, &pxReadyTasksLists[3]);
	pxLogger->uxPriority = 3;
	pxLogger->uxMutexesHeld = 1;
	pxMutex->pcHead = NULL;
	pxMutex->pcTail = (int8_t *) pxLogger;
#ifdef HEAP5
	vEndRegion();
	vStartRegion(ucRegion2, sizeof(ucRegion2));
#endif
	TCB_t *pxProducer = xTaskCreate("Producer", 2, 128, 30, &xDelayedTaskList1);
	vListInsertEnd(&pxSensorQueue->xTasksWaitingToSend, &pxProducer->xEventListItem, pxProducer);
	TCB_t *pxWorker = xTaskCreate("Worker", 3, 128, 50, &xDelayedTaskList2);
	vListInsertEnd(&pxMutex->xTasksWaitingToReceive, &pxWorker->xEventListItem, pxWorker);
	TCB_t *pxConsumer = xTaskCreate("Consumer", 3, 96, 25, &xSuspendedTaskList);
	vListInsertEnd(&pxCmdQueue->xTasksWaitingToReceive, &pxConsumer->xEventListItem, pxConsumer);

	xTimerCreate("BlinkTimer", 500, 1, (void *) 2, vBlinkCallback, &xActiveTimerList1);
	xTimerCreate("TimeoutTimer", 2000, 0, (void *) 1, vTimeoutCallback, &xActiveTimerList2);

	vPortFree(pvScratch);
	vEndRegion();
	xMinimumEverFreeBytesRemaining = xFreeBytesRemaining - 256;
	pxCurrentTCB = pxMain;
}

/* one step of the device: the other task runs, a semaphore is taken or given, time passes */
static void vTick(void) {
	pxCurrentTCB->ulRunTimeCounter += 100;
	pxIdle->ulRunTimeCounter += 30;
	ulTotalRunTime += 130;
	pxCurrentTCB = pxCurrentTCB == pxMain ? pxLogger : pxMain;
	pxCountSem->uxMessagesWaiting = (pxCountSem->uxMessagesWaiting + 1) % (pxCountSem->uxLength + 1);
}

#endif

int main(void) {
#ifndef NO_FREERTOS
	vCreateKernelObjects();
#endif
	for (;;) {
#ifndef NO_FREERTOS
		vTick();
#endif
		vStop();
	}
}
