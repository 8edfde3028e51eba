// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): the activator of the stand-in bundle.
package org.eclipse.cdt.dsf.gdb.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class GdbPlugin implements BundleActivator {

	private static BundleContext bundleContext;

	@Override
	public void start(BundleContext context) {
		bundleContext = context;
	}

	@Override
	public void stop(BundleContext context) {
		bundleContext = null;
	}

	public static BundleContext getBundleContext() {
		return bundleContext;
	}
}
