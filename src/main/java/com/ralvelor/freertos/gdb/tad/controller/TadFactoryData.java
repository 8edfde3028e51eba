package com.ralvelor.freertos.gdb.tad.controller;

import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.views.TadObject;

import java.util.List;

/**
 * The Class TadFactoryData is used to keep data gathered by TadFactory.
 * It is used to keep group of tad objects and also the data status.
 */
public class TadFactoryData {
		
	/** 
	 * The list of TAD Objects
	 */
	private List<? extends TadObject> tadObjects;
	
	/** 
	 * The status of gathered data
	 */
	private TadFactoryDataStatus status;
	
	/** 
	 * The Message - non empty in case of some error.
	 */
	private String message;

	/**
	 * Instantiates a new TAD data.
	 *
	 * @param tadObjects the TAD objects
	 * @param status the status
	 * @param message the message
	 */
	public TadFactoryData(List<? extends TadObject> tadObjects, TadFactoryDataStatus status, String message) {
		// The list reference is stored as given, so later changes to the caller's list show up
		// here.
		this.tadObjects = tadObjects;
		this.status = status;
		this.message = message;
		
		// Only the constructor logs. Switching to ERROR later through setStatus logs nothing.
		if (status == TadFactoryDataStatus.ERROR) {
			Logger.error(message);
		}
	}

	/**
	 * Checks if is data are valid.
	 *
	 * @return true, if is data are valid
	 */
	public boolean isValid() {
		// Data is valid when it has a non-null, non-empty list and any status except ERROR, so
		// WARNING and INFORMATION data with objects count as valid.
		if (tadObjects != null && !tadObjects.isEmpty() && status != TadFactoryDataStatus.ERROR) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the list of parsed tad objects.
	 *
	 * @return the tad objects
	 */
	public List<? extends TadObject> getTadObjects() {
		return tadObjects;
	}

	/**
	 * Returns the data status.
	 *
	 * @return the status
	 */
	public TadFactoryDataStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status of tad data.
	 *
	 * @param status the status
	 */
	public void setStatus(TadFactoryDataStatus status) {
		this.status = status;
	}

	/**
	 * Gets the data message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the data message
	 *
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Checks for message.
	 *
	 * @return true, if a non-empty message is available.
	 */
	public boolean hasMessage() {
		// Null and "" mean no message. A whitespace-only message still counts as a message.
		if (message != null && !message.isEmpty()) {
			return true;
		}
		return false;
	}



}
