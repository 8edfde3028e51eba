// Stand-in for Eclipse CDT's DSF (served by no registry): the command control service and its
// context.
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface ICommandControlService extends ICommandControl {

	interface ICommandControlDMContext extends IDMContext {
	}
}
