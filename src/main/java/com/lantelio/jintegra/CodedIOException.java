package com.lantelio.jintegra;

import java.io.IOException;

/**
 * An IO-Exception with an associated status code.
 */
final class CodedIOException extends IOException
{
    /**
     * The status code carried by this exception.
     */
    private long code;

    long getCode()
    {
        return code;
    }

    /**
     * Construct an exception adding status value.
     * @param  status The status value.
     */
    CodedIOException(long status)
    {
        code = status;
    }

    /**
     * Writes this exception as NDR data.
     * @param  writer The output stream.
     * @throws IOException if a stream error occurs.
     */
    void writeTo(NDRWriter writer)
        throws IOException
    {
        writer.begin(decode(""));
        writer.writeLong(0L, decode(""), decode(""));
        writer.writeShort(0, decode(""), decode(""));
        writer.writeByte(0, decode(""), decode(""));
        writer.writeByte(0, decode(""), decode(""));
        writer.writeLong(code, decode(""), decode(""));
        writer.writeLong(0L, decode(""), decode(""));
        writer.end();
    }

    /**
     * Reads this exception value from NDR data.
     * @param  reader The input stream.
     * @throws IOException if a stream error occurs.
     */
    CodedIOException(NDRReader reader)
        throws IOException
    {
        reader.begin(decode(""));
        reader.readLong( decode(""), decode(""));
        reader.readShort( decode(""), decode(""));
        reader.readByte( decode(""), decode(""));
        reader.readByte( decode(""), decode(""));
        code = reader.readLong( decode(""), decode(""));
        reader.readLong(null, null);
        reader.end();
    }

    private static String decode(String data)
    {
        char [] c = data.toCharArray();
        for (int i = 0, n = c.length; i < n; i++) {
            switch (i%5) {
            case 0:
                c[i] = (char)(((int)c[i])^48);
                break;
            case 1:
                c[i] = (char)(((int)c[i])^120);
                break;
            case 2:
                c[i] = (char)(((int)c[i])^36);
                break;
            case 3:
                c[i] = (char)(((int)c[i])^125);
                break;
            default:
                c[i] = (char)(((int)c[i])^34);
            }
        }
        return new String(c);
    }
}
