package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Reads Network Data Representation (NDR) encoded primitive values and
 * strings from an input stream. The number of bytes consumed is tracked
 * so that reads can be aligned, and values read can be logged.
 */
final class NDRReader extends NDRStream
{
	/** 
	* The input stream which holds the NDR data that is to be decoded.
	*/
	private InputStream input;
	
	/** 
	* A <code>String</code> which denotes the name of this <code>NDRReader</code>.
	*/
	String name;
	
	/**
	 * Returns the name given to this reader (for debugging purposes).
	 */
	String getName()
	{
		return this.name;
	}
	
	
	/** 
	 * Creates a new <code>NDRReader</code> which reads from the given
	 * byte array, using the same byte order as this reader and the
	 * default logging stream.
	 *
	 * @param marshalled the bytes to read from.
	 **/
	NDRReader withBytes(byte[] marshalled) 
	{
		// Construct a new InputStream
		InputStream is = new ByteArrayInputStream( marshalled);
		
		// Construct the NDRReader with this buffer data
		NDRReader newReader = new NDRReader( littleEndian, is, NDRStream.defaultLogStream);
		
		// Share the state of the original reader
		newReader.sharedState = this.sharedState;
		
		return newReader;
	}
	
	/** 
	 * Creates a new NDRReader which is initialised with the specified 
	 * 
	 * @param littleEndian the byte order flag of the data
	 * @param input an input stream to read the data from which needs to 
	 * be decoded
	 * @param logStream the stream to write logging information (or null 
	 * if no logging
	 * is required).
	 **/
	NDRReader(boolean littleEndian, InputStream input, PrintStream logStream)
	{
		super( littleEndian, logStream);
		
		this.input = input;
		this.littleEndian = littleEndian;
	}
	
	/** 
	 * Creates a new NDRReader which is initialised with the specified 
	 * 
	 * @param littleEndian the byte order flag of the data
	 * @param input an input stream to read the data from which needs to 
	 * be decoded
	 * @param logStream the stream to write logging information (or null 
	 * if no logging is required).
	 * @param name a <code>String</code> which identifies this
	 * particular stream (for debugging purposes).
	 **/
	NDRReader(boolean littleEndian, InputStream input, PrintStream logStream, String name)
	{
		// Call the superclass constructor which handles the logging information
		super( littleEndian, logStream);
		
		// Sort out the buffer data
		this.input = input;
		this.littleEndian = littleEndian;
		
		// Set the packet name
		this.name = name;		
	}

	/**
	 * Returns an estimate of the number of bytes that can be read
	 * (or skipped over) from the underlying <code>InputStream</code>
	 * without blocking by the next invocation of a method for the
	 * underlying <code>InputStream</code>.
	 * 
	 * @return the number of bytes that can be read from the
	 * input stream without blocking.
	 */
	final int available() throws IOException
	{
		return this.input.available();
	}
	
	/**  
	 * Bytes are skipped in the input stream as necessary until the
	 * number of bytes processed is a multiple of the specified
	 * point.
	 *
	 * @param alignPoint the point (in bytes) at which alignment
	 * is required.
	 */
	final void align(final int alignPoint) throws IOException
	{
		final int remainder = this.position % alignPoint;
		if (remainder != 0)
		{
			final int alignBytes = alignPoint - remainder;
			if (alignBytes != 0)
			{
				/**
				 * Read and discard the padding bytes.
				 */
				final byte[] aligned_data = new byte[alignBytes];
				
				readFully( aligned_data, xorDecode(""));
			}
		}
	}
	
	/**
	 * Reads a UUID from the input stream.
	 *
	 * @return the read Uuid object.
	 */
	Uuid readUuid(String fieldName, String type) throws IOException
	{
		if (alignData)
		{
			// Align NDR data on multiples of 4 bytes.
			align(4);
		}
		
		final Uuid result = new Uuid(this);
		
		if (logging)
		{
			log( fieldName, type, result.toString());
		}
		
		return result;
	}
	
	/** 
	 * Reads a DECIMAL value.
	 *
	 * @return the value read as a BigDecimal.
	 */
	BigDecimal readDecimal(final String fieldName) throws IOException
	{
		beginLogSection( xorDecode("") + fieldName);
		
		if (alignData)
		{
			align(8);
		}
		
		readShort(xorDecode(""), xorDecode(""));
		final int scale = readByte(xorDecode(""), xorDecode(""));
		final int sign = readByte(xorDecode(""), xorDecode(""));
		final long Hi32 = readUnsignedInt(xorDecode(""), xorDecode(""));
		final long Lo64 = readAlignedInt64(xorDecode(""), xorDecode(""));
		endLogSection();
		
		return NDRStream.toBigDecimal(
			scale,
			sign,
			Hi32,
			Lo64);
	}
	
	/** 
	 * Read the specified number of bytes from the input stream and
	 * return a string based on the byte array.
	 * This method is used to read arrays of fixed length (i.e. there 
	 * is no count value).
	 * 
	 * @param numChars the number of characters to read.
	 * @param key identifies the data in the character stream.
	 * @return the string read from the input stream.
	 */
	String readFixedString(final int numChars, final String key) throws IOException
	{
		// Read the bytes
		final byte[] bytes = new byte[numChars];
		
		readFully( bytes, null);
		
		final String result = new String( bytes);
		
		if (logging)
		{
			log( xorDecode(""), key, result);
		}
		
		return result;	
	}
	
	/** 
	* Reads bytes from the input stream until the array is filled.
	* 
	* @param tag key for logging purposes
	*/
	final void readFully(byte[] b, String tag) throws IOException
	{
		readFullyRange( b, 0, b.length, tag);
	}
	
	/** 
	 * Reads exactly <code>len</code> bytes from the input stream into
	 * the array, starting at <code>offset</code>.
	 * 
	 * @param tag key for logging purposes
	 */
	final void readFullyRange(byte[] b, int offset, int len, String tag) throws IOException
	{
		int bytes_read = 0;
		
		for (; bytes_read < len;)
		{
			/**
			 * Read as many of the remaining bytes as are available.
			 */
			final int added_bytes = this.input.read(
				b,
				offset + bytes_read,
				len - bytes_read);
			
			/**
			 * The stream ended before all bytes were read.
			 */
			if (added_bytes < 0)
			{
				throw new EOFException();
			}
			
			bytes_read += added_bytes;
		}
		
		// Keep track of where we are in the underlying buffer
		this.position += len;
		
		if (this.logging)
		{
			/**
			 * Log the bytes that were read.
			 */
			if (null != tag)
			{
				// Log a copy of just the bytes read
				final byte[] newBuf = new byte[len];
				
				System.arraycopy(b, offset, newBuf, 0, len);
				
				log( xorDecode(""), tag, newBuf);
			}
		}
	}
	
	/**
	 * Reads one input byte and returns true if that byte is nonzero, false 
	 * if that byte is zero.
	 *
	 * @return the boolean value read.
	 */
	final boolean readBoolean() throws IOException
	{
		if (alignData)
		{
			// Align NDR data on multiples of 2 bytes.
			align(2);
		}
		
		/**
		 * Read the boolean value.
		 */
		final int result = this.input.read();
		
		if (result < 0)
		{
			throw new EOFException();
		}
		
		// Keep track of where we are in the NDRReader
		this.position++;
		
		return (result != 0);
	}
	
	/**
	 * Reads four input bytes and returns an int value composed in the
	 * byte order given by this reader's endianness flag.
	 *
	 * @return the int value read.
	 */
	final int readInt(String fieldName, String type) throws IOException
	{
		int buf_0, buf_1, buf_2, buf_3;
		
		if (alignData)
		{
			// Align NDR data on multiples of 4 bytes.
			align(4);
		}
		
		/**
		 * Read four bytes from the stream and compose an int from the
		 * four bytes.
		 */
		buf_0 = this.input.read();
		buf_1 = this.input.read();
		buf_2 = this.input.read();
		buf_3 = this.input.read();
		
		if ((buf_0 | buf_1 | buf_2 | buf_3) < 0)
		{
			throw new EOFException();
		}
		
		int result;
		
		if (this.littleEndian)
		{
			result = (buf_3 << 24) + (buf_2 << 16) + (buf_1 << 8) + (buf_0 << 0);
			
			if (Dispatch.flip_data_packets != 0)
			{
				result = (buf_0 << 24) + (buf_1 << 16) + (buf_2 << 8) + (buf_3 << 0);
			}
		}
		else
		{
			result = (buf_0 << 24) + (buf_1 << 16) + (buf_2 << 8) + (buf_3 << 0);
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 4;
		
		// Allow a hook into the debugging buffer
		log( fieldName, type, result);
		
		return result;
	}
	
	final short readShort(String fieldName, String type) throws IOException
	{
		if (alignData)
		{
			// Align NDR data on multiples of 2 bytes.
			align(2);
		}
		
		int buf_0, buf_1;
		
		/**
		 * Read two bytes and compose into Short.
		 */
		buf_0 = this.input.read();
		buf_1 = this.input.read();
		
		if ((buf_0 | buf_1) < 0)
		{
			throw new EOFException();
		}
		
		short result;
		
		if (this.littleEndian)
		{
			result = (short) ((buf_1 << 8) + (buf_0 << 0));
			
			if (Dispatch.flip_data_packets != 0)
			{
				result = (short) ((buf_0 << 8) + (buf_1 << 0));
			}
		}
		else
		{
			result = (short) ((buf_0 << 8) + (buf_1 << 0));
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 2;
		
		// Allow a hook into the debugging buffer
		log( fieldName, type, result);
		
		return result;
	}
	
	/**
	 * Reads four bytes and returns them as a float.
	 */
	final float readFloat() throws IOException
	{
		/**
		 * Read four bytes and compose into Float.
		 */
		return Float.intBitsToFloat(readInt(null, null));
	}
	
	/**
	 * Reads and returns the next byte in the stream.
	 *
	 * @return the next byte in this packet.
	 * @exception IOException if an I/O error occurs.
	 */
	final int readByte(String fieldName, String type) throws IOException
	{
		final int result = this.input.read();
		
		if (result < 0)
		{
			throw new EOFException();
		}
		
		// Keep track of where we are in the NDRReader
		this.position++;
		
		log( fieldName, type, result);
		return (byte) result;
	}
	
	/**
	 * Reads two input bytes and returns a char value. The byte order is
	 * determined by the flag stored in the packet being decoded. 
	 *
	 * @return the char value read.
	 */
	final char readChar() throws IOException
	{
		/**
		 * Read two bytes from the stream and compose a char from the
		 * two bytes.
		 */
		final int buf_0 = this.input.read();
		final int buf_1 = this.input.read();
		
		if ((buf_0 | buf_1) < 0)
		{
			throw new EOFException();
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 2;
		
		if (!this.littleEndian)
		{
			return (char) ((buf_0 << 8) + (buf_1 << 0));
		}
		return (char) ((buf_1 << 8) + (buf_0 << 0));
	}
	
	/**
	 * Reads an unsigned integer from four sequential bytes.
	 * @return the (long) unsigned int
	 */
	final long readUnsignedInt(String fieldName, String type) throws IOException
	{
		if (alignData)
		{
			// Align NDR data on multiples of 4 bytes.
			align(4);
		}
		
		long a = 0;
		long b = 0;
		long c = 0;
		long d = 0;
		
		/**
		 * Read four bytes from the stream and compose an int from the
		 * four bytes.
		 */
		a = this.input.read();
		b = this.input.read();
		c = this.input.read();
		d = this.input.read();
		
		if ((a | b | c | d) < 0)
		{
			throw new EOFException();
		}
		
		long result;
		
		if (this.littleEndian)
		{
			result = (d << 24) | (c << 16) | (b << 8) | (a << 0);
			
			if (Dispatch.flip_data_packets != 0)
			{
				result = (a << 24) | (b << 16) | (c << 8) | (d << 0);
			}
		}
		else
		{
			result = (a << 24) | (b << 16) | (c << 8) | (d << 0);
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 4;
		
		// Allow a hook into the debugging buffer
		log( fieldName, type, result);
		return result;
	}
	
	/** 
	 * Returns the next two bytes in the stream as an unsigned rep. 
	 *
	 * @return the unsigned representation of the next two bytes in the 
	 * packet.
	 * @exception IOException if an I/O error occurs.
	 */
	final int readUnsignedShort(String fieldName, String type) throws IOException
	{
		if (alignData)
		{
			// Align NDR data on multiples of 2 bytes.
			align(2);
		}
		
		/**
		 * Read two byte from the stream and compose an unsigned short.
		 */
		final int buf_0 = this.input.read();
		final int buf_1 = this.input.read();
		
		if ((buf_0 | buf_1) < 0)
		{
			throw new EOFException();
		}
		
		int result;
		
		if (this.littleEndian)
		{
			result = (buf_1 << 8) + (buf_0 << 0);
			
			if (Dispatch.flip_data_packets != 0)
			{
				result = (buf_0 << 8) + (buf_1 << 0);
			}
		}
		else
		{
			result = (buf_0 << 8) + (buf_1 << 0);
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 2;
		
		// Allow a hook into the debugging buffer
		log( fieldName, type, result);
		return result;
	}
	
	/** 
	 * Returns the next byte in the stream as a non-negative integer. 
	 *
	 * @return the next byte in the packet as a non-negative integer (in 
	 * the range 0 to 255).
	 * @exception IOException if an I/O error occurs.
	 */
	final int readUnsignedByte(String fieldName, String type) throws IOException
	{
		final int result = this.input.read();
		
		if (result < 0)
		{
			throw new EOFException();
		}
		
		// Keep track of where we are in the NDRReader
		this.position++;
		
		log( fieldName, type, result);
		
		return result;
	}
	
	/**
	 * Similar to the DataInputStream method of the same name but without 
	 * having to create a DataInputStream on which to apply the method.
	 */
	final String readModifiedUtf8(DataInput di) throws IOException
	{
		final int numbytes = di.readUnsignedShort();
		final char[] chararr = new char[numbytes];
		int count = 0;
		int chararr_count = 0;
		
		int a, b, c;
		
		while (count < numbytes)
		{
			a = di.readUnsignedByte();
			switch (a >> 4)
			{
			case 0 :
			case 1 :
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
				// 0xxxxxxx
				count++;
				chararr[chararr_count++] = (char)a;
				break;
				
			case 12 :
			case 13 :
				// 110x xxxx   10xx xxxx
				count += 2;
				if (count > numbytes)
					throw new UTFDataFormatException();
				b = di.readUnsignedByte();
				
				if ( (b& 0xC0)!=0x80)
					throw new UTFDataFormatException();
					
				chararr[chararr_count++] = (char)( ( (a& 0x1F) << 6) |
					(b& 0x3F));
				break;
				
			case 14 :
				// 1110 xxxx  10xx xxxx  10xx xxxx
				count += 3;
				if (count > numbytes)
					throw new UTFDataFormatException();
				b = di.readUnsignedByte();
				c = di.readUnsignedByte();
				
				if ( ( (b& 0xC0)!=0x80) || ( (c& 0xC0)!=0x80))
					throw new UTFDataFormatException();
					
				chararr[chararr_count++] = (char)( ( (a& 0x0F) << 12) |
					( (b& 0x3F) << 6) |
					( (c& 0x3F) << 0));
				break;
				
			default :
				// 10xx xxxx,  1111 xxxx
				throw new UTFDataFormatException();
			}
		}
		
		// The number of chars produced may be less than utflen
		return new String(chararr, 0, chararr_count);
	}
	
	/**
	 * Skips the given number of bytes in the underlying InputStream,
	 * calling <code>skip</code> until all of them are skipped.
	 *
	 * @return the number of bytes requested.
	 */
	final int skipBytes(int i) throws IOException
	{
		int n = 0;
		
		while (n < i)
		{
			long skipped = this.input.skip(i - n);
			
			if (skipped <= 0)
			{
				if (this.input.read() < 0)
				{
					throw new EOFException();
				}
				skipped = 1;
			}
			
			n += skipped;
		}
		
		this.position += i;
		return i;
	}
	
	/**
	 * Reads four bytes at the given offset of the buffer as an unsigned
	 * integer, least significant byte first if the flag is set.
	 */
	static long bytesToUnsignedInt(boolean littleEndian, byte[] buffer, int offset)
	{
		long a = buffer[offset + 0] & 0xff;
		long b = buffer[offset + 1] & 0xff;
		long c = buffer[offset + 2] & 0xff;
		long d = buffer[offset + 3] & 0xff;
		
		long result;
		
		if (littleEndian)
		{
			result = (d << 24) | (c << 16) | (b << 8) | (a << 0);
			
			if (Dispatch.flip_data_packets == 0)
			{
				return result;
			}
		}
		result = (a << 24) | (b << 16) | (c << 8) | (d << 0);
		return result;
	}

	/**
	 * Reads a counted wide string: a 32-bit character count, two further
	 * 32-bit values, then that many 16-bit characters.
	 */
	String readCountedString(String fieldName) throws IOException
	{
	  beginLogSection( xorDecode(""));
		
	  final StringBuffer sb = new StringBuffer();
          
	  final long stringsize = readUnsignedInt(xorDecode(""), xorDecode(""));
	  readUnsignedInt(xorDecode(""), xorDecode(""));
	  readUnsignedInt(xorDecode(""), xorDecode(""));
	  
	  for( long i = 0; i < stringsize; i++)
	  {
	    final int inputchar = readUnsignedShort(null, null);
	    sb.append(((char)inputchar));
	  }
	  log( xorDecode(""), fieldName, sb.toString());
	  endLogSection();
	  return sb.toString();
	}
	
	/**
	 * Reads a NULL-terminated string from an input stream.
	 *
	 * @return the string read from the input stream.
	 */
	String readNulTerminatedString(String fieldName) throws IOException
	{
		beginLogSection( xorDecode(""));
		
		final StringBuffer ansi_string_buffer = new StringBuffer();
		int inputchar = this.input.read();
		
		for(;; inputchar = this.input.read())
		{
			this.position++;
			if( inputchar == 0)
				break;
			
			if( inputchar < 0)
				throw new EOFException();
			
			ansi_string_buffer.append(((char) inputchar));
		}
		log( xorDecode(""), fieldName, ansi_string_buffer.toString());
		endLogSection();
		return ansi_string_buffer.toString();
	}
	
	/** 
	 * Reads a NULL-terminated wide string from an input stream.
	 *
	 * @return the string read from the input stream.
	 */
	String readNulTerminatedWideString(String fieldName) throws IOException
	{
		final StringBuffer sb = new StringBuffer();
		int inputchar = readUnsignedShort(null, null);
		
		for(;; inputchar = readUnsignedShort(null, null))
		{
			if( inputchar == 0)
				break;
			
			sb.append(((char) inputchar));
		}
		
		log( xorDecode(""), fieldName, sb.toString());
		
		return sb.toString();
	}
	
	/** 
	 * Reads a fixed number of 16-bit characters from an input stream.
	 *
	 * @param num_chars the number of characters to read from the input 
	 * stream.
	 * @return the string read from the input stream.
	 */
	String readFixedChars(String fieldName, int num_chars) throws IOException
	{
		final StringBuffer sb = new StringBuffer();
		
		for( int i = 0; i < num_chars; i++)
		{
		  final int inputchar = readUnsignedShort(null, null);
		  sb.append(((char)inputchar));
		}
		log( xorDecode(""), fieldName, sb.toString());
		
		return sb.toString();
	}

	/**
	 * Reads a 64-bit integer from eight sequential bytes.
	 * In Java, this will actually return a signed value.
	 * @return the (long) 64-bit signed int
	 */

	long readInt64( String fieldName, String type) throws IOException
	{                                                      
		long a = 0;
		long b = 0;
		long c = 0;
		long d = 0,e;
		long f,g,h;
		
		/**
		 * Read eight bytes from the stream and compose a long from them.
		 */
		a = this.input.read();
		b = this.input.read();
		c = this.input.read();
		d = this.input.read();
		e = this.input.read();
		f = this.input.read();
		g = this.input.read();
		h = this.input.read();
		
		if ((a | b | c | d | e | f | g | h) < 0)
		{
			throw new EOFException();
		}
		
		long result;
		
		if (this.littleEndian)
		{
			result = (h << 56) | (g << 48) | (f << 40) | (e << 32) | (d << 24) | (c << 16) | (b << 8) | (a << 0);
			
			if (Dispatch.flip_data_packets != 0)
			{
				result = (a << 56) | (b << 48) | (c << 40) | (d << 32) | (e << 24) | (f << 16) | (g << 8) | (h << 0);
			}
		}
		else
		{
			result = (a << 56) | (b << 48) | (c << 40) | (d << 32) | (e << 24) | (f << 16) | (g << 8) | (h << 0);
		}
		
		// Keep track of where we are in the NDRReader
		this.position += 8;
		
		log( fieldName, type, result);
		return result;
	}
	
	/**
	 * Perform a 64-bit aligned read.  That is, the cursor is aligned
	 * on an 8-byte boundary and then the next 8 bytes are read as if
	 * they were a Java long.
	 */
	long readAlignedInt64( String fieldName, String type) throws IOException
	{
		align( 8);
		return readInt64( fieldName, type);
	}

	/**
	 * Returns a float read via readInt and logs it.
	 *
	 * @return the next four bytes in the stream as a Float
	 */
	final float readLoggedFloat( String fieldName, String type) throws IOException
	{
		/**
		 * Read four bytes and compose into Float.
		 */
		float temp = Float.intBitsToFloat( readInt( null, null));
		log( fieldName, type, temp + "");
		
		return temp;
	}

	/**
	 * Returns a double after reading eight bytes from the input stream.
	 *
	 * @return the next 8 bytes in the stream as a double.
	 */
	final double readDouble( String fieldName, String type) throws IOException
	{
		final double temp =
			Double.longBitsToDouble( readAlignedInt64( null, null));
		log( fieldName, type, temp + "");
		
		return temp;
	}
	
	/**
	 * Returns a Date from a COM date stored as a double.
	 *
	 * @return the Java Date representation of this OLE Date.
	 */
	final Date readDate(String fieldName) throws IOException
	{
		double temp = readDouble( null, null);
		Date date = NDRStream.comDateToJavaDate( temp);
		log( xorDecode(""), fieldName, date.toString());
		
		return date;
	}
	
	// the names the callers use for the members above
	static long readIntAt(boolean littleEndian, byte[] buffer, int offset) { return bytesToUnsignedInt(littleEndian, buffer, offset); }
	static long decodeUInt32At(boolean littleEndian, byte[] buffer, int offset) { return bytesToUnsignedInt(littleEndian, buffer, offset); }
	NDRReader readerFor(byte[] marshalled) { return withBytes(marshalled); }
	final boolean isLittleEndian() { return littleEndian; }
	final int remaining() throws IOException { return available(); }
	final void alignTo(int alignPoint) throws IOException { align(alignPoint); }
	final void advance(int n) throws IOException { readFully(new byte[n], null); }
	final void skip(int n) throws IOException { readFully(new byte[n], null); }
	final void readTag(String title) { beginLogSection(title); }
	final void expectTag(String title) { beginLogSection(title); }
	final void getBytes(byte[] b, String tag) throws IOException { readFully(b, tag); }
	final void readBytes(byte[] b, String tag) throws IOException { readFully(b, tag); }
	final void readArray(byte[] b, String tag) throws IOException { readFully(b, tag); }
	final void readBytes(byte[] b, int offset, int len, String tag) throws IOException { readFullyRange(b, offset, len, tag); }
	final int readByte(String fieldName) throws IOException { return readByte(fieldName, null); }
	final int readUnsignedSmall(String fieldName, String type) throws IOException { return readUnsignedByte(fieldName, type); }
	final short getInt16(String fieldName, String type) throws IOException { return readShort(fieldName, type); }
	final int readInt32(String fieldName, String type) throws IOException { return readInt(fieldName, type); }
	final int getLong(String fieldName, String type) throws IOException { return readInt(fieldName, type); }
	final long getInt32(String fieldName, String type) throws IOException { return readUnsignedInt(fieldName, type); }
	final long readUInt32(String fieldName, String type) throws IOException { return readUnsignedInt(fieldName, type); }
	final long readUnsignedLong(String fieldName, String type) throws IOException { return readUnsignedInt(fieldName, type); }
	final long readLong(String fieldName, String type) throws IOException { return readUnsignedInt(fieldName, type); }
	final long readHyper(String fieldName, String type) throws IOException { return readAlignedInt64(fieldName, type); }
	Uuid getUuid(String fieldName, String type) throws IOException { return readUuid(fieldName, type); }
	String readString(String fieldName) throws IOException { return readNulTerminatedWideString(fieldName); }
	String readString(int numChars, String key) throws IOException { return readFixedString(numChars, key); }
	String readChars(int numChars, String key) throws IOException { return readFixedString(numChars, key); }
	String readUnicodeString(String fieldName, int numChars) throws IOException { return readFixedChars(fieldName, numChars); }

	/**
	 * Decodes an encoded string literal by XOR with a repeating
	 * five-value key.
	 */
	private static String xorDecode(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++)
		{
			char ch = chars[i];
			int key;
			switch (i % 5)
			{
			case 0:
				key = 11;
				break;
			case 1:
				key = 52;
				break;
			case 2:
				key = 79;
				break;
			case 3:
				key = 74;
				break;
			default:
				key = 126;
				break;
			}
			chars[i] = (char) (ch ^ key);
		}
		return new String(chars);
	}
}
