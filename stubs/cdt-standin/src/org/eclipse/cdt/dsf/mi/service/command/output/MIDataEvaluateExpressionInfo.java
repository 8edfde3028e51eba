// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): the value gdb gives an expression.
package org.eclipse.cdt.dsf.mi.service.command.output;

public class MIDataEvaluateExpressionInfo {

	private final String value;

	public MIDataEvaluateExpressionInfo(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
