package com.ralvelor.freertos.gdb.tad.controller;

import com.ralvelor.freertos.gdb.tad.ReadingException;
import com.ralvelor.freertos.gdb.tad.logger.Logger;
import com.ralvelor.freertos.gdb.tad.model.freertos.FreeRTOS;
import com.ralvelor.freertos.gdb.tad.model.readers.MemoryReader;
import com.ralvelor.freertos.gdb.tad.model.readers.VariableReader;
import com.ralvelor.freertos.gdb.tad.model.views.TadValue;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.util.List;

import org.eclipse.cdt.dsf.debug.service.IRunControl;
import org.eclipse.debug.core.DebugException;

/** 
 * 
 * The class of a task manager
 * 
 *  All tasks in Task Manager must extends this class.
 *   
 *  The class implements methods for creating tad object from the target data
 *  and than from these the problem is generated to implemented view.  
 *
 */
public abstract class TadFactory {
	
	/** 
	 * Error value of VARIABLE_NOT_EXISTS 
	 */
	public static final int VARIABLE_NOT_EXISTS = -1;
	
	/** 
	 * The memory reader
	 */
	private MemoryReader memoryReader;
	
	/**
	 * The global and local variable reader
	 */
	private VariableReader variableReader;
	
	/** 
	 * Handler for communication with FreeRTOS. 
	 * It specifies which kernel and also which port is used in the project.
	 */
	protected FreeRTOS freeRTOS;
	
	/**
	 * The TadData construction
	 * 
	 * @param memoryReader - memory reader
	 * @param variableReader - global and local variable reader
	 * @param freeRTOS - communication with FreeRTOS
	 */
	public TadFactory(MemoryReader memoryReader, VariableReader variableReader, FreeRTOS freeRTOS) {
		this.memoryReader = memoryReader;
		this.variableReader = variableReader;
		this.freeRTOS = freeRTOS;
	}
	
	/**
	 * Get the problem from a task manager.
	 * @return TadFactoryData instance
	 */
	public abstract TadFactoryData getData();
	
	/**
	 * Change execution context
	 * @param context given execution context
	 */
	public synchronized void setContext(IRunControl.IExecutionDMContext context)
	{
		// Both readers get the same context, so variable and memory reads target the same
		// execution context. All public readers lock this factory, so reads never interleave with
		// a context change.
		variableReader.setContext(context);
		memoryReader.setContext(context);
	}
	
	/**
	 * Get the structure size
	 * @param structureName structure name
	 * @return structure size in number format
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long getStructSize(String structureName) throws ReadingException {
		// The debugger answers with text. Null or blank text, or text that fails to parse, becomes
		// a ReadingException whose args hold the name.
		String result = variableReader.getStructSize(structureName);
		if (isTextValid(result)) {
			try {
				// Long.decode accepts decimal, hex with 0x or #, and octal with a leading 0. For
				// example, "0x20" gives 32 and "010" gives 8.
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(structureName);
	}
	
	/**
	 * Get the variable size
	 * @param variableName variable size name
	 * @return value in number format
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long getSize(String variableName) throws ReadingException {
		String result = variableReader.getSize(variableName);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(variableName);
	}
	
	/**
	 * Read the value of variable at a given address.
	 * @param baseAddress given pointer
	 * @param structureName structure name
	 * @param variableName variable name
	 * @return value at given address
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long readAddressAtAddress(long baseAddress, String structureName, String variableName) throws ReadingException {
		String result = variableReader.getAddressAtAddress(baseAddress, structureName, variableName);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		// The address is shown with at least 8 hex digits. For example, 0x1000 gives "0x00001000,
		// S, f".
		throw new ReadingException(String.format("0x%08x, %s, %s", baseAddress, structureName, variableName));
	}
	
	/**
	 * Read the value of a given variable in typically structure
	 * @param baseAddress address
	 * @param structureName structure name
	 * @param variableName variable name
	 * @return value at given address
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long readLongAtAddress(long baseAddress, String structureName, String variableName) throws ReadingException {
		String result = variableReader.getValueAtAddress(baseAddress, structureName, variableName, false);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(String.format("0x%08x, %s, %s", baseAddress, structureName, variableName));
	}
	
	/**
	 * Read the value together with its context at a given address
	 * @param baseAddress address
	 * @param structureName structure name
	 * @param variableName variable name
	 * @return TadValue value at given address
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized TadValue readLongAndContextAtAddress(long baseAddress, String structureName, String variableName) throws ReadingException {
		// Unlike readLongAtAddress, this passes true and keeps the raw text in a TadValue without
		// parsing it as a number.
		String result = variableReader.getValueAtAddress(baseAddress, structureName, variableName, true);
		if (isTextValid(result)) {
			return new TadValue(result);
		} else {
			throw new ReadingException(String.format("0x%08x, %s, %s", baseAddress, structureName, variableName));
		}
	}
	
	/**
	 * Read value as text at given address.
	 * @param baseAddress given address
	 * @return value in text
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized String readTextAtAddress(long baseAddress) throws ReadingException {
		StringBuilder text = new StringBuilder();
		for (int value : readMemoryUntilZero(baseAddress)) {
			// Each value read becomes one char with no charset decoding, so only single-byte
			// characters come out as intended.
			text.append((char)value);
		}
		return text.toString();
	}
	
	/**
	 * Read int variable from a address of the structure
	 * @param baseAddress given address
	 * @param structureVariableName structure name
	 * @param variableName variable name
	 * @return value at given address
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized int readIntAtAddress(long baseAddress, String structureVariableName, String variableName) throws ReadingException {
		String strValue = variableReader.getValueAtAddress(baseAddress, structureVariableName, variableName, false);
		if (isTextValid(strValue)) {
			try {
				// Integer.decode rejects values outside int range. For example, "0x80000000" fails
				// here and becomes a ReadingException, while readLongAtAddress would accept it.
				return Integer.decode(strValue);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(String.format("0x%08x, %s, %s", baseAddress, structureVariableName, variableName));
	}
	
	/**
	 * Get global/static variable address
	 * @param variableName variable name
	 * @return variable address
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long readAddressOfVariable(String variableName) throws ReadingException {
		String result = variableReader.getAddressOfVariable(variableName);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(variableName);
	}
	
	/**
	 * Get value of global/static variable as long
	 * @param variableName variable name
	 * @return result
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized long readLongVariable(String variableName) throws ReadingException {
		String result = variableReader.getVariable(variableName);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(variableName);
	}
	
	/**
	 * Get value of global/static variable as int
	 * @param variableName variable name
	 * @return result
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized int readIntVariable(String variableName) throws ReadingException {
		String result = variableReader.getVariable(variableName);
		if (isTextValid(result)) {
			try {
				// Values above Integer.MAX_VALUE, such as "0x80000000", fail here. Use
				// readLongVariable for those.
				return Integer.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(variableName);
	}
	
	/**
	 * Get the given variable offset from the structure type
	 * @param structureName structure name
	 * @param variableName variable name
	 * @return variable offset
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	private synchronized long getOffset(String structureName, String variableName) throws ReadingException {
		String result = variableReader.getOffset(structureName, variableName);
		if (isTextValid(result)) {
			try {
				return Long.decode(result);
			} catch(final NumberFormatException e) {}
		}
		throw new ReadingException(String.format("%s, %s", structureName, variableName));
	}
	
	/**
	 * Get the task name from given TCB address.
	 * @param tcbAddress TCB address.
	 * @return task name
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized String readTaskName(long tcbAddress) throws ReadingException {
		// An address of zero or below returns the unknown text without touching the target.
		if (tcbAddress > 0) {
			// The field offset is looked up again on every call. The name is read as text at the
			// TCB address plus that offset.
			long offset = this.getOffset(freeRTOS.getStruct("task_control_block"), "pcTaskName");
			return readTextAtAddress(tcbAddress + offset);
		} else {
			return Texts.get("Error.Unknown");
		}
	}
	
	/**
	 * Read a memory block from given address and size
	 * @param address start address
	 * @param size size of block
	 * @return memory block
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized List<Integer> readMemoryBlock(long address, long size) throws ReadingException {
		try {
			// Only DebugException is converted to a ReadingException. Runtime exceptions from the
			// reader pass through unchanged.
			return memoryReader.getMemoryBlock(address, size);
		} catch(DebugException e) {
			throw new ReadingException(String.format("0x%08x, %d", address, size));
		}
	}
	
	/**
	 * Read a memory block from given address, size and size of each member
	 * @param address start address
	 * @param size size of block
	 * @param memberSize size of a member in bytes
	 * @return memory block
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	public synchronized List<Long> readMemoryBlock(long address, long size, int memberSize) throws ReadingException {
		try {
			return memoryReader.getMemoryBlock(address, size, memberSize);
		} catch(DebugException e) {
			throw new ReadingException(String.format("0x%08x, %d, 0x%x", address, size, memberSize));
		}
	}
	
	/**
	 * Read a memory until zero from given address
	 * @param address start address
	 * @return memory block
	 * @throws ReadingException Error occurs in reading non-existent value
	 */
	private synchronized List<Integer> readMemoryUntilZero(long address) throws ReadingException {
		try {
			return memoryReader.readMemoryUntilZero(address);
		} catch(DebugException e) {
			throw new ReadingException(String.format("0x%08x", address));
		}
	}
	
	/**
	 * Check a result from reading if is valid or not.
	 * @param result result
	 * @return true, if the result is valid. Otherwise false.
	 */
	public static boolean isTextValid(String result) {
		// Whitespace-only text counts as invalid, the same as null or empty.
		return (result != null && result.trim().length() != 0);
	}
	
	/**
	 * Safely read -> read integer variable and if error occurs then error message is prompted to logger. 
	 * 
	 * @param variableName the variable name
	 * @return VARIABLE_NOT_EXISTS if error, otherwise value
	 */
	public synchronized int readIntVariableSafely(String variableName) {
		// Returns -1 both on failure and when the variable really holds -1. The log entry is the
		// only thing that tells them apart.
		try {
			return this.readIntVariable(variableName);
		} catch (ReadingException e) {
			Logger.error(String.format(Texts.get("Error.ReadSafely"), "readIntVariableSafely", variableName));
			return VARIABLE_NOT_EXISTS;
		}
	}
	
	/**
	 * Safely read -> Read long variable and if error occurs then error message is prompted to logger.  
	 * 
	 * @param variableName the variable name
	 * @return VARIABLE_NOT_EXISTS if error, otherwise value
	 */
	public synchronized long readLongVariableSafely(String variableName) {
		try {
			return this.readLongVariable(variableName);
		} catch (ReadingException e) {
			Logger.error(String.format(Texts.get("Error.ReadSafely"), "readLongVariableSafely", variableName));
			return VARIABLE_NOT_EXISTS;
		}
	}
	
	/**
	 * Safely read -> Read variable address and if error occurs then error message is prompted to logger
	 * 
	 * @param variableName the variable name
	 * @return VARIABLE_NOT_EXISTS if error, otherwise value 
	 */
	public synchronized long readAddressOfVariableSafely(String variableName) {
		try {
			return this.readAddressOfVariable(variableName);
		} catch (ReadingException e) {
			Logger.error(String.format(Texts.get("Error.ReadSafely"), "readAddressOfVariableSafely", variableName));
			return VARIABLE_NOT_EXISTS;
		}
	}
	
	/**
	 * Safely read -> Read integer variable from a address of structure and if error occurs then error message is prompted to logger.
	 * 
	 * @param baseAddress the offset
	 * @param structure the structure variable name
	 * @param valueName the value name in structure
	 * @return VARIABLE_NOT_EXISTS if error, otherwise value
	 * @throws ReadingException if reading error occurs
	 */
	public synchronized int readIntAtAddressSafely(long baseAddress, String structure, String valueName) throws ReadingException {
		try {
			// Every ReadingException is caught here, so a failure is logged and returns -1 rather
			// than propagating.
			return this.readIntAtAddress(baseAddress, structure, valueName);
		} catch (final ReadingException e) {
			// The log shows the address and structure.field. For example, 0x1000, "S" and "f" give
			// "0x00001000, S.f".
			Logger.error(String.format(Texts.get("Error.ReadSafely"), "readIntAtAddressSafely", String.format("0x%08x, %s.%s", baseAddress, structure, valueName)));
			return VARIABLE_NOT_EXISTS; 
		}
	}
	
	/**
	 * Safely read -> Read long variable from a address of structure and if error occurs then error message is prompted to logger.
	 * 
	 * @param baseAddress the offset
	 * @param structure the structure type
	 * @param valueName the value name in structure
	 * @return VARIABLE_NOT_EXISTS if error, otherwise value
	 */
	public synchronized long readLongAtAddressSafely(long baseAddress, String structure, String valueName) {
		try {
			return this.readLongAtAddress(baseAddress, structure, valueName);
		} catch (final ReadingException e) {
			Logger.error(String.format(Texts.get("Error.ReadSafely"), "readLongAtAddressSafely", String.format("0x%08x, %s.%s", baseAddress, structure, valueName)));
			return VARIABLE_NOT_EXISTS; 
		}
	}
}
