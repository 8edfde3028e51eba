// Stand-in for Eclipse CDT's DSF-GDB (served by no registry): the bytes gdb read from memory.
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.debug.core.model.MemoryByte;

public class MIDataReadMemoryBytesInfo {

	private final MemoryByte[] memoryBlock;

	public MIDataReadMemoryBytesInfo(MemoryByte[] memoryBlock) {
		this.memoryBlock = memoryBlock;
	}

	public MemoryByte[] getMIMemoryBlock() {
		return memoryBlock;
	}
}
