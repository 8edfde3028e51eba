// Stand-in for Eclipse CDT's DSF (served by no registry): a context of a debug session's data
// model, with its parent contexts.
package org.eclipse.cdt.dsf.datamodel;

public interface IDMContext {

	String getSessionId();

	IDMContext[] getParents();
}
