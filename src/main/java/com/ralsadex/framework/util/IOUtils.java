/*
 * Reads and writes fixed-width integers and zero-terminated strings one byte at a time. readNumber
 * and writeNumber do the work, and the int and short helpers fix the width at 4 and 2 bytes.
 */
package com.ralsadex.framework.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 二进制读写。数值按 nBytes 个字节写出，bigEndian 为 true 时高位在前；
 * 字符串为以 0 结尾的字节串（null 写成空串）。读到流末尾时抛出 EOFException。
 */
public class IOUtils {

	public static long readNumber(InputStream is, int nBytes, boolean bigEndian) throws IOException {
		long value = 0;
		for (int i = 0; i < nBytes; i++) {
			int b = is.read();
			if (b < 0) {
				throw new EOFException();
			}
			if (bigEndian) {
				// Big-endian shifts earlier bytes up, so bytes 01 02 give 0x0102 (258).
				// Little-endian places byte i at bit 8*i, giving 0x0201 (513).
				value = (value << 8) | b;
			} else {
				value |= ((long) b) << (8 * i);
			}
		}
		return value;
	}

	public static void writeNumber(OutputStream os, long value, int nBytes, boolean bigEndian) throws IOException {
		for (int i = 0; i < nBytes; i++) {
			int shift = bigEndian ? 8 * (nBytes - 1 - i) : 8 * i;
			// Only the low nBytes bytes are written: 0x1234 with nBytes 1 writes 0x34.
			os.write((int) (value >>> shift) & 0xff);
		}
	}

	/** 读 4 个字节的无符号数 */
	public static long readInt(InputStream is, boolean bigEndian) throws IOException {
		// Returned as a long so values up to 0xFFFFFFFF stay positive.
		return readNumber(is, 4, bigEndian);
	}

	public static void writeInt(OutputStream os, long value, boolean bigEndian) throws IOException {
		writeNumber(os, value, 4, bigEndian);
	}

	/** 读 2 个字节的有符号数 */
	public static int readShort(InputStream is, boolean bigEndian) throws IOException {
		// The cast sign-extends: bytes FF FE read big-endian give 0xFFFE, which is returned as -2.
		return (short) readNumber(is, 2, bigEndian);
	}

	public static void writeShort(OutputStream os, int value, boolean bigEndian) throws IOException {
		writeNumber(os, value, 2, bigEndian);
	}

	public static String readCString(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int b;
		// The terminating zero is consumed from the stream but is not part of the string.
		while ((b = is.read()) != 0) {
			if (b < 0) {
				throw new EOFException();
			}
			bytes.write(b);
		}
		return new String(bytes.toByteArray(), charset);
	}

	public static void writeCString(OutputStream os, String s, String charset) throws IOException {
		if (s != null) {
			os.write(s.getBytes(charset));
		}
		os.write(0);
	}
}
