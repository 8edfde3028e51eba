// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): -data-read-memory-bytes.
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.mi.service.command.output.MIDataReadMemoryBytesInfo;
import org.eclipse.debug.core.model.MemoryByte;

public class MIDataReadMemoryBytes extends MICommand<MIDataReadMemoryBytesInfo> {

	public MIDataReadMemoryBytes(IDMContext context, String address, long offset, int count) {
		super(context, "-data-read-memory-bytes -o " + offset + " " + address + " " + count);
	}

	/** Joins the contents of every block gdb answers, in order. */
	@Override
	public MIDataReadMemoryBytesInfo createResult(String results) {
		StringBuilder hex = new StringBuilder();
		int from = 0;
		String contents;
		// Blocks are laid end to end and their begin and offset fields are ignored, unlike CDT,
		// which places each block at its own offset and marks unread bytes as not readable.
		while ((contents = getString(results.substring(from), "contents")) != null) {
			hex.append(contents);
			from = results.indexOf("contents=\"", from) + contents.length() + 11;
		}
		MemoryByte[] bytes = new MemoryByte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = new MemoryByte((byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16));
		}
		return new MIDataReadMemoryBytesInfo(bytes);
	}
}
