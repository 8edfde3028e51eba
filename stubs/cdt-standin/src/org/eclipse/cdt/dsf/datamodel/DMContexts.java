// Stand-in for Eclipse CDT's DSF (served by no registry): walks a context and its ancestors.
package org.eclipse.cdt.dsf.datamodel;

public class DMContexts {

	/** Returns the context itself or its nearest ancestor of the given type, or null. */
	public static <V extends IDMContext> V getAncestorOfType(IDMContext context, Class<V> type) {
		if (context == null) {
			return null;
		}
		if (type.isInstance(context)) {
			return type.cast(context);
		}
		for (IDMContext parent : context.getParents()) {
			V ancestor = getAncestorOfType(parent, type);
			if (ancestor != null) {
				return ancestor;
			}
		}
		return null;
	}
}
