/*
 * Maps a split-view choice to a pair of relative pane weights.
 */
package com.ralvelor.freertos.gdb.tad.view;

public enum TadDoubleViewWeight {
    SAME, PARENT, CHILD;

    public int[] getWeight() {
	int[] weight;

	switch (this) {
	case PARENT:
	    weight = new int[] { 2, 1 };
	    break;
	case CHILD:
	    weight = new int[] { 1, 2 };
	    break;
	// SAME lands here, giving {1, 1}; a fresh array is built each call.
	default:
	    weight = new int[] { 1, 1 };
	    break;
	}

	return weight;
    }
}
