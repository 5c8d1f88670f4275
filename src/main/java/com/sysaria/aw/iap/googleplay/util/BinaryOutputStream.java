/*
 * Appends big-endian values to a growable byte array that starts at 1024 bytes, and getData
 * returns a copy of everything written so far. Each write checks the remaining room and calls
 * expand first, which keeps bytes and buffer pointing at the same array.
 */
package com.sysaria.aw.iap.googleplay.util;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BinaryOutputStream
{
	private byte[] bytes = new byte[1024];
	private ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN);
	
	/**
	 * Grows to at least double the current size, doubling again until delta bytes fit after the
	 * position, then copies the written prefix; e.g. 1024 bytes at position 1020 with delta 3000
	 * goes to 2048, then 4096.
	 */
	private void expand(int delta)
	{
		int size = bytes.length * 2;
		
		while( size - buffer.position() < delta )
		{
			size *= 2;
		}
		
	    byte[] newBytes = new byte[size];
	    ByteBuffer newBuffer = ByteBuffer.wrap(newBytes);
	    newBuffer.order( ByteOrder.BIG_ENDIAN );
	    newBuffer.put( bytes, 0, buffer.position() );
	    bytes = newBytes;
	    buffer = newBuffer;
	}
	
	public byte[] getData()
	{
		// Trims to the write position so unused capacity is not returned.
		byte[] data = new byte[buffer.position()];
		System.arraycopy(bytes, 0, data, 0, buffer.position() );
		return data;
	}
	
	public void writeByte(byte data)
	{
		if( buffer.remaining() < 1 )
		{
			expand(1);
		}
		buffer.put(data);
	}
	
	public void writeBytes(byte[] data)
	{
		if( data != null )
		{
			if( buffer.remaining() < data.length )
			{
				expand(data.length);
			}
			buffer.put(data);
		}
	}
	
	public void writeData(byte[] data)
	{
		// Null is written as a zero length, so the reader gets back an empty array, not null.
		if( data == null )
		{
			writeInt(0);
		}
		else
		{
			writeInt(data.length);
			writeBytes(data);
		}
	}
	
	public void writeInt( int data )
	{
		if( buffer.remaining() < 4 )
		{
			expand(4);
		}
		buffer.putInt(data);
	}
	
	public void writeShort( short data )
	{
		if( buffer.remaining() < 2 )
		{
			expand(2);
		}
		buffer.putShort(data);
	}
	
	public void writeString(String data)
	{	
		if( data == null )
		{
			writeData(null);
		}
		else
		{
			try
			{
				writeData(data.getBytes("UTF-8"));
			}
			catch( UnsupportedEncodingException e )
			{
				// Falls back to an empty payload so the length prefix and the later fields stay
				// aligned.
				writeData(new byte[0] );
			}
		}
	}
}
