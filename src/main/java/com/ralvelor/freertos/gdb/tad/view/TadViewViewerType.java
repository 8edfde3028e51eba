/*
 * Keys of the tree map: PARENT is always present, CHILD only with two trees.
 */
package com.ralvelor.freertos.gdb.tad.view;

public enum TadViewViewerType {
	PARENT,
	CHILD;
}
