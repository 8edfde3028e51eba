package com.ralvelor.freertos.gdb.tad.model.views.tasklist;

import com.ralvelor.freertos.gdb.tad.Activator;

import org.eclipse.swt.graphics.Image;

public enum TaskState {
	RUNNING		(6, 	"running.gif"),
	READY		(2,		"ready.gif"),
	BLOCKED		(2, 	"blocked.gif"),
	SUSPENDED	(16, 	"suspended.gif");
	
	private Image image;
	private int colour;
	        
	private TaskState(int colour, String icon){
		this.colour = colour;
        // Each constant creates its SWT image once, when the enum is first loaded, so the
        // Activator must be usable by then.
        this.image = Activator.createImageDesc(icon).createImage();
    }
	
	public Image getImage() {
		return image;
	}
	
	public int getColour() {
		return colour;
	}
}
