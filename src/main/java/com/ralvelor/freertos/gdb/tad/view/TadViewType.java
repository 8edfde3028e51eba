/*
 * Picks whether a view builds one tree or a parent and child tree.
 */
package com.ralvelor.freertos.gdb.tad.view;

public enum TadViewType {
	SINGLE, 
	DOUBLE;
}
