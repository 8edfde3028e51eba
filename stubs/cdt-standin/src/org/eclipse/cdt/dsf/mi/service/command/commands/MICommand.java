// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): a GDB/MI command and the reading of
// the c-strings in its answer.
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;

public abstract class MICommand<V> implements ICommand<V> {

	private final IDMContext context;
	private final String commandLine;

	protected MICommand(IDMContext context, String commandLine) {
		this.context = context;
		this.commandLine = commandLine;
	}

	public IDMContext getContext() {
		return context;
	}

	@Override
	public String getCommandLine() {
		return commandLine;
	}

	/** Quotes a parameter as an MI c-string. */
	protected static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/** Reads the c-string value of the first result named {@code name}, or null. */
	public static String getString(String results, String name) {
		int start = results.indexOf(name + "=\"");
		if (start < 0) {
			return null;
		}
		StringBuilder value = new StringBuilder();
		for (int i = start + name.length() + 2; i < results.length(); i++) {
			char c = results.charAt(i);
			if (c == '"') {
				return value.toString();
			}
			if (c == '\\' && i + 1 < results.length()) {
				char next = results.charAt(++i);
				if (next >= '0' && next <= '7' && i + 2 < results.length()) {
					value.append((char) Integer.parseInt(results.substring(i, i + 3), 8));
					i += 2;
				} else {
					value.append(next == 'n' ? '\n' : next == 't' ? '\t' : next);
				}
			} else {
				value.append(c);
			}
		}
		return value.toString();
	}
}
