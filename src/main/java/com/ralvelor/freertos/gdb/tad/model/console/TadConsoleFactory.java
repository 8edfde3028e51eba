package com.ralvelor.freertos.gdb.tad.model.console;

import com.ralvelor.freertos.gdb.tad.Activator;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleFactory;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/**
 * gdb command console in TAD plugin
 *
 */
public class TadConsoleFactory implements IConsoleFactory {

    @Override
    public void openConsole() {
        IConsoleManager consoleManager = ConsolePlugin.getDefault().getConsoleManager();
        MessageConsole tadConsole = Activator.getTadModel().getTadConsole();

        // Is the console already added to the console view?
        boolean tadConsoleExists = false;

        // Consoles are matched by name, not by identity, so any console already shown under the
        // same name counts as present and the model's console is not added a second time.
        for (IConsole console : consoleManager.getConsoles()) {
            if (console.getName().equals(tadConsole.getName())) {
                tadConsoleExists = true;
                break;
            }
        }

        // If not, add it.
        if (!tadConsoleExists) {
            consoleManager.addConsoles(new IConsole[] { tadConsole });
        }

        // Show the console.
        consoleManager.showConsoleView(tadConsole);
    }

}
