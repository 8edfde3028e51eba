/*
 * Signals a failed read from the debug target and keeps the arguments of that read. getSummary
 * searches the stack trace for the code that called into TadFactory, so the message names that
 * caller.
 */
package com.ralvelor.freertos.gdb.tad;

import com.ralvelor.freertos.gdb.tad.controller.TadFactory;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

public class ReadingException extends Exception {

	private static final long serialVersionUID = 4803533038507621670L;
	
	private String args;

	public ReadingException() {
		super("Target Reading Exception");
	}
	
	public ReadingException(String args) {
		super("Target Reading Exception");
		this.args = args;
	}
	
	public String getSummary() {
		int lineNumber = 0;
		String methodName = Texts.get("Error.Unknown");
		String className = Texts.get("Error.Unknown");
		 
		StackTraceElement[] stackTrace = this.getStackTrace();
		for (int i = 0; i < stackTrace.length; i++) {
			if (stackTrace[i].getClassName().equals(TadFactory.class.getName())) {
				if (i+1 < stackTrace.length) {
					methodName = stackTrace[i].getMethodName();
					className = stackTrace[i+1].getClassName();
					lineNumber = stackTrace[i+1].getLineNumber();
					break;
				}
			}
		}
		
		return String.format("in class \"%s\" at %d. line when calling method \"%s(%s)\"", 
				className, lineNumber, methodName, (args != null ? args : ""));
	}

	public String getArgs() {
		return args;
	}

}
