// Stand-in for Eclipse CDT's DSF UI (served by no registry): gives the stand-in bundle's context.
package org.eclipse.cdt.dsf.internal.ui;

import org.eclipse.cdt.dsf.gdb.internal.GdbPlugin;
import org.osgi.framework.BundleContext;

public class DsfUIPlugin {

	public static BundleContext getBundleContext() {
		return GdbPlugin.getBundleContext();
	}
}
