package com.ralvelor.freertos.gdb.tad.controller;

/** 
 * 
 * The status of data ready from registered task managers.
 */
public enum TadFactoryDataStatus {
	/**
	 * Only ERROR has special handling in TadFactoryData. TadViewController renders only SUCCESS
	 * data.
	 */
	SUCCESS,
	ERROR,
	WARNING,
	INFORMATION
}
