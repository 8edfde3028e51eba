/*
 * Task scheduling states, each carrying an SWT colour constant and an icon image for the task
 * list.
 */
package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

import com.ralvelor.freertos.gdb.tad.Activator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;

public enum TaskState {
	RUNNING		(SWT.COLOR_DARK_GREEN, 	"running.gif"),
	READY		(SWT.COLOR_BLACK,		"ready.gif"),
	BLOCKED		(SWT.COLOR_BLACK, 	"blocked.gif"),
	SUSPENDED	(SWT.COLOR_DARK_GRAY, 	"suspended.gif");
	
	private Image image;
	private int colour;
	        
	private TaskState(int colour, String icon){
		this.colour = colour;
        // Each image is built once, when the enum class is first loaded, and the same instance is
        // returned by every getImage call.
        this.image = Activator.createImageDesc(icon).createImage();
    }
	
	public Image getImage() {
		return image;
	}
	
	public int getColour() {
		return colour;
	}
}
