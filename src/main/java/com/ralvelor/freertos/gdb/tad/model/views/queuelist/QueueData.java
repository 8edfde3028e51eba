package com.ralvelor.freertos.gdb.tad.model.views.queuelist;

import com.ralvelor.freertos.gdb.tad.model.Auxiliary;

import java.math.BigInteger;
import java.util.List;

/**
 * Contains queue item data and item address.
 *
 */
public class QueueData {
	/** Queue Item Index i.e. 3rd */
	private int id;
	/** Queue item address in memory */
	private long address;
	/** Raw Queue item data */
	private List<Long> listData;
	/** Concatenated (listData) queue item data */
	private BigInteger rawData;
	/**
	 * Number of bytes to read from target memory at one step.
	 */
	public static final int BYTES_TO_READ = 4;

	/**
	 * data must not be null, because the loop reads every item to build rawData.
	 */
	public QueueData(int id, long address, List<Long> data) {
		this.id = id;
		this.address = address;
		this.listData = data;
		this.rawData = new BigInteger("0");
		for (final Long item : data) {
			this.rawData = this.rawData.shiftLeft(8 * BYTES_TO_READ).add(new BigInteger(Long.toString(item)));
		}
	}

	public int getId() {
		return id;
	}

	public long getAddress() {
		return address;
	}

	/**
	 * False for both a null list and an empty list.
	 */
	public boolean hasData() {
		return listData != null && !listData.isEmpty() ? true : false;
	}

	public List<Long> getData() {
		return listData;
	}

	/**
	 * ASCII renders each read word separately from listData. The other types format rawData.
	 * HEXADECIMAL falls to the default branch and is zero-padded to at least eight digits.
	 */
	public String toString(QueueDataType dataType) {
		StringBuilder sBuilder = new StringBuilder();

		switch (dataType) {
			case BINARY:
				sBuilder.append(rawData.toString(2));
				break;
			case DECIMAL:
				sBuilder.append(String.format("%d", rawData));
				break;
			case ASCII:
				for (final long data : listData) {
					sBuilder.append(Auxiliary.toASCII(data));
				}
				break;
			default:
				sBuilder.append(String.format("0x%08x", rawData));
				break;
		}
		return sBuilder.toString();
	}
}
