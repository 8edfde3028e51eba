package com.ralvelor.freertos.gdb.tad;

import com.ralvelor.freertos.gdb.tad.model.TadModel;
import com.ralvelor.freertos.gdb.tad.strings.Texts;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**************************************************************************/ /**
 *
 * @brief The main plugin class to be used in the desktop.
 * 
 ******************************************************************************/
public class Activator extends AbstractUIPlugin {

	/** The plug-in ID */
	public static final String PLUGIN_ID = "com.ralvelor.freertos.gdb.tad";
	
	/** The shared instance. */
	private static Activator plugin;
	
	/** The tad model. */
	private static TadModel tadModel;
	
	@Override
	public void start(final BundleContext context) throws Exception {
		// The parent plugin is started before the shared instance is published. Every start
		// creates a fresh model, replacing any earlier one.
		super.start(context);
		plugin = this;
		tadModel = new TadModel();
	}

	@Override
	public void stop(final BundleContext context) throws Exception {
		// After stop, getDefault and getTadModel return null until the next start.
		plugin = null;
		tadModel = null;
		super.stop(context);
	} 
	
	/**
	 * Returns the shared instance.
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Gets the tad model.
	 *
	 * @return the tad model
	 */
	public static TadModel getTadModel() {
		return tadModel;
	}
	
	/**
	 * Gets the plugin version as string.
	 *
	 * @return the version as string
	 */
	public static String getVersionAsString() {
		// Throws NullPointerException if called while the plugin is not started, because plugin is
		// null then.
		final Bundle bundle = plugin.getBundle();
		if (bundle != null) {
			final Version version = bundle.getVersion();
			// For example, version 1.2.3 with qualifier "beta" gives "1.2.3 (beta)".
			return String.format("%d.%d.%d (%s)", version.getMajor(),
					version.getMinor(), version.getMicro(),
					version.getQualifier());
		}
		return Texts.get("Error.Unknown");
	}
	
	/**
	 * Create a image descriptor from a image file
	 *
	 * @param iconFileName the icon file name
	 * @return the image descriptor
	 */
	public static ImageDescriptor createImageDesc(String iconFileName) {
		// The path is relative to the bundle root, for example "icons" + separator + "task.png".
		final String iconPath = "icons" + File.separator + iconFileName;
		final URL iconURL = FileLocator.find(getDefault().getBundle(), new Path(iconPath), null);
		if (iconURL != null) {
		    return ImageDescriptor.createFromURL(iconURL);
		} else {
			// If the icon file is not in the bundle, the workbench's shared task-info image is
			// returned instead of failing.
			return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJS_INFO_TSK");
		}
	}
	
}
