/*
 * Field separators whose toString yields the raw character, so constants can be concatenated
 * straight into output.
 */
package com.ralvelor.freertos.gdb.tad.strings;

public enum Separator {
	TAB(		"\t"),
	SEMICOLON(	";");
	
	private String separator;
	
	private Separator(String separator) {
		this.separator = separator;
	}
	
    @Override
    public String toString() {
    	return separator;
    }
	
}
