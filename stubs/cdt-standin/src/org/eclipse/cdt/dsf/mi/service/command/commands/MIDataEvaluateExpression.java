// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): -data-evaluate-expression.
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataEvaluateExpressionInfo;

public class MIDataEvaluateExpression extends MICommand<MIDataEvaluateExpressionInfo> {

	public MIDataEvaluateExpression(ICommandControlDMContext context, String expression) {
		super(context, "-data-evaluate-expression " + quote(expression));
	}

	@Override
	public MIDataEvaluateExpressionInfo createResult(String results) {
		return new MIDataEvaluateExpressionInfo(getString(results, "value"));
	}
}
