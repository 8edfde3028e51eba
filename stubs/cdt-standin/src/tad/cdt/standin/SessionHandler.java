// Stand-in for Eclipse CDT's launch and Debug-view buttons (served by no registry): Launch target,
// Resume, Suspend and Terminate of the stand-in's gdb session.
package tad.cdt.standin;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.FrameworkUtil;

public class SessionHandler extends AbstractHandler {

	/** The system property naming the target image to launch instead of the heap_4 fixture. */
	public static final String IMAGE_PROPERTY = "tad.target.image";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String command = event.getCommand().getId();
		GdbLaunch launch = GdbLaunch.getCurrent();
		try {
			if (command.endsWith(".launch")) {
				GdbLaunch.launch(image());
			} else if (launch != null && command.endsWith(".resume")) {
				launch.resume();
			} else if (launch != null && command.endsWith(".suspend")) {
				launch.suspend();
			} else if (launch != null && command.endsWith(".terminate")) {
				launch.terminate();
			}
		} catch (IOException e) {
			throw new ExecutionException("gdb: " + e.getMessage(), e);
		}
		return null;
	}

	private static String image() throws IOException {
		String image = System.getProperty(IMAGE_PROPERTY);
		if (image != null) {
			return image;
		}
		File fixture = new File(FileLocator.toFileURL(
				FrameworkUtil.getBundle(SessionHandler.class).getEntry("target/fixtures/freertos_heap4")).getPath());
		// extracted from the bundle without its execute permission
		fixture.setExecutable(true);
		return fixture.getPath();
	}
}
