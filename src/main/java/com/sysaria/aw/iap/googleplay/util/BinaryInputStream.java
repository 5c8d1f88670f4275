/*
 * Reads big-endian values in sequence from a wrapped byte array, each read advancing one shared
 * position, in the layout BinaryOutputStream writes: fixed-width ints and shorts, and data or
 * strings as a 4-byte length followed by that many bytes.
 */
package com.sysaria.aw.iap.googleplay.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryInputStream
{
	private ByteBuffer buffer;
	
	public BinaryInputStream(byte[] data)
	{
		buffer = ByteBuffer.wrap(data).order( ByteOrder.BIG_ENDIAN );
	}
	
	public byte readByte() throws Exception
	{
		return buffer.get();
	}
	
	public byte[] readBytes(int length) throws Exception
	{
		byte[] data = new byte[length];
		buffer.get(data);
		return data;
	}
	
	/**
	 * A length of 0 yields an empty array; running past the end throws BufferUnderflowException.
	 */
	public byte[] readData() throws Exception
	{
		int length = readInt();
		return readBytes(length);
	}
	
	public int readInt() throws Exception
	{
		return buffer.getInt();
	}
	
	public short readShort() throws Exception
	{
		return buffer.getShort();
	}
	
	public String readString() throws Exception
	{
		byte[] data = readData();
		return new String(data, "UTF-8");
	}
}
