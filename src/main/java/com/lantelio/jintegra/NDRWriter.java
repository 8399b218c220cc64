package com.lantelio.jintegra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;
import java.math.BigDecimal;
import java.util.Date;

/**
 *  Extends NDRStream to provide the proxy side marshalling capabilities.
 *
 *
 *@see    NDRReader
 */

final class NDRWriter extends NDRStream {
  /**
   *  Conatins the data marshalled so far
   *
   */
  ByteArrayOutputStream buffer;

  /**
   *  Used to generate unique marshalled object ids.
   *
   */
  static long idCounter = 1;

  /**
   *  The marshalled object ID generation lock object
   *
   */
  static Object lock = new Object();

  /**
   *  Answers a byte array of the data marshalled so far
   *
   *@return    a byte array of the data marshalled so far
   */
  byte[] getBytes() {
    return buffer.toByteArray();
  }

  /**
   *  Answers an unique ID used for generating a unique (marshalling scope wise) marshalled object ID
   *
   *@return    the id of the marshalled object
   */
  long nextId() {

    synchronized (lock) {
      if (idCounter == ((1 << 16) - 1)) {
        idCounter = 1;
      }

      return idCounter++;
    }
  }

  NDRWriter duplicate() {
    NDRWriter copy = new NDRWriter(littleEndian, logStream);

    copy.aligned = aligned;

    return copy;
  }

  NDRWriter duplicateWith(boolean copyContext) {
    if (!copyContext) {
      return duplicate();
    } else {
      NDRWriter ndr = duplicate();

      ndr.context = context;

      return ndr;
    }
  }

  NDRWriter(boolean littleEndian, java.io.PrintStream logStream) {
    super(littleEndian, logStream);

    buffer = new ByteArrayOutputStream();

  }

  /**
   *  Writes a padding of length (<code>paddingFor(offset)</code>) to the marshalling stream
   *
   *@param  offset         The alignment boundary the next data has to start on
   *
   */
  final void writePadding(int offset) throws IOException {
    if (!aligned) {
      return;
    }

    int diff = paddingFor(offset);
    if (diff > 0) {
      writeBytes(new byte[diff], 0, diff, xorDecode("") + offset + xorDecode(""));
    }
  }

  /**
   *  Flushes the marshalling stream
   *
   */
  final void flushBuffer() throws IOException {
    buffer.flush();
  }

  /**
   *  Writes the lower 16 bits of <code>v</code> onto <code>b</code> at the specified offset <code>offs</code>
   *
   *@param  b              Contains the list of bytes into which v will be written.
   *@param  offs           The offset in b at which v is to be written
   *@param  v              the value of the 16-bit integer
   *@param  littleEndian   true to write the least significant byte first
   */
  static void writeInt16Ordered(byte b[], int offs, int v, boolean littleEndian) {

    if (littleEndian) {
      b[offs] = (byte) ((v >>> 0) & 0xFF);
      b[(offs + 1)] = (byte) ((v >>> 8) & 0xFF);

      if (Dispatch.mode == 0) {
        return;
      }
    }

    b[offs] = (byte) ((v >>> 8) & 0xFF);
    b[(offs + 1)] = (byte) ((v >>> 0) & 0xFF);

  }

  /**
   *  Writes an array of bytes to the marshalling stream.
   *
   *@param  array          the array of bytes to be written
   *@param  offset         the array offset at which writing to the marshalling stream will commence
   *@param  length         the amount of data to be written from the array to the marshalliing stream
   *
   */
  final void writeBytes(byte array[], int offset, int length, String name) throws IOException {
    buffer.write(array, offset, length);

    position += length;

    if (logging) {
      if (name != null) {
        byte[] copy = new byte[length];
        System.arraycopy(array, offset, copy, 0, length);

        log(xorDecode(""), name, copy);
      }
    }
  }

  /**
   *  Writes a string to the marshalling stream
   *
   *@param  s              the string to be written to the marshalling stream
   *
   */
  final void writeString(String s, String name) throws IOException {
    byte b[] = s.getBytes();

    buffer.write(b, 0, b.length);

    position += b.length;

    if (logging) {
      log(xorDecode(""), name + "" + b.length + "", s);
    }
  }

  /**
   *  Writes a boolean value to the marshalling stream
   *
   *@param  v              the boolean value
   *
   */
  final void writeBoolean(boolean v) throws IOException {
    buffer.write(v ? 1 : 0);
    position++;

  }

  /**
   *  Writes a 64bit integer value in the marshalling stream
   *
   *@param  v              the 64bit integer to be written to the marshalling stream
   */
  final void writeInt64(long v) throws IOException {
    ByteArrayOutputStream b = buffer;

    if (littleEndian) {
      b.write((int) ((v >>> 0) & 0xFF));
      b.write((int) ((v >>> 8) & 0xFF));
      b.write((int) ((v >>> 16) & 0xFF));
      b.write((int) ((v >>> 24) & 0xFF));
      b.write((int) ((v >>> 32) & 0xFF));
      b.write((int) ((v >>> 40) & 0xFF));
      b.write((int) ((v >>> 48) & 0xFF));
      b.write((int) ((v >>> 56) & 0xFF));

      if (Dispatch.mode == 0) {
        position += 8;
        return;
      }
    }

    b.write((int) ((v >>> 56) & 0xFF));
    b.write((int) ((v >>> 48) & 0xFF));
    b.write((int) ((v >>> 40) & 0xFF));
    b.write((int) ((v >>> 32) & 0xFF));
    b.write((int) ((v >>> 24) & 0xFF));
    b.write((int) ((v >>> 16) & 0xFF));
    b.write((int) ((v >>> 8) & 0xFF));
    b.write((int) ((v >>> 0) & 0xFF));

    position += 8;

  }

  /**
   *  Writes an aligned 64bit integer value in the marshalling stream
   *
   *@param  v              the 64bit integer to be written to the marshalling stream
   *
   */
  final void writeAlignedInt64(long v) throws IOException {
    writePadding(8);

    writeInt64(v);
  }

  /**
   *  Writes a decimal value to the marshalling stream
   *
   *@param  n              the decimal number to be written
   *@param  param          the parameter name
   *
   */
  final void writeDecimal(BigDecimal n, String param) throws IOException {
    beginLogGroup(xorDecode("") + param);

    if (aligned) {
     writePadding(8); 
    }

    writeInt16Logged(14, xorDecode(""), xorDecode(""));
    writeByteLogged(n.scale(), xorDecode(""), xorDecode(""));

    if (n.signum() < 0) {
      writeByteLogged(128, xorDecode(""), xorDecode(""));

      if (Dispatch.mode != 0) {
        writeByteLogged(0, xorDecode(""), xorDecode(""));
      }
    } else {
      writeByteLogged(0, xorDecode(""), xorDecode(""));

    }

    BigDecimal unscaled = n.movePointRight(n.scale());

    byte[] src = unscaled.toBigInteger().abs().toByteArray();

    //allocate 96 bits

    if (src.length>12 && (src.length!=13 || src[0]!=0)) {
       throw new NumberFormatException(Messages.translate(Messages.SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE, n,
                                      Integer.toString(src.length)));
    }

    byte dst[] = new byte[12];

    int src_offset = (src[0]==0) ? 1 : 0;
    int count = src.length - src_offset;
    int dst_offset = 12 - count;

    if (count != 0) {
      System.arraycopy(src, src_offset, dst, dst_offset, count);
    }

    long hi32 = NDRReader.decodeUInt32At(false, dst, 0);
    long lo64 = (NDRReader.decodeUInt32At(false, dst, 4) << 32) |
                NDRReader.decodeUInt32At(false, dst, 8);

    writeInt32FromLong(hi32, xorDecode(""), xorDecode(""));
    writeAlignedInt64Logged(lo64, xorDecode(""), xorDecode(""));

    endLogGroup();

  }

  /**
   *  Writes a 32bit integer value (<code>int</code>) to the marshalling stream
   *
   *@param  v              the 32bit integer to be written to the marshalling stream
   *
   */
  final void writeInt32(int v, String name, String type) throws IOException {
    int mask = 0xFF;

    ByteArrayOutputStream b = buffer;

    writePadding(4);

    write: {
      if (littleEndian) {
        b.write((v >>> 0) & mask);
        b.write((v >>> 8) & mask);
        b.write((v >>> 16) & mask);
        b.write((v >>> 24) & mask);

        if (Dispatch.mode == 0) {
          break write;
        }
      }

      b.write((v >>> 24) & mask);
      b.write((v >>> 16) & mask);
      b.write((v >>> 8) & mask);
      b.write((v >>> 0) & mask);
    }

    position += 4;

    if (logging) {
      log(name, type, v);
    }
  }

  /**
   *  Writes a 16bit integer value (<code>int</code>) to the marshalling stream
   *
   *@param  v              the 16bit integer to be written
   *
   */
  final void writeInt16Logged(int v, String name, String type) throws java.io.IOException {
    int mask = 0xFF;

    ByteArrayOutputStream b = buffer;

    writePadding(2);

    if (littleEndian) {
      b.write((v >>> 0) & mask);
      b.write((v >>> 8) & mask);

      if (Dispatch.mode != 0) {
        b.write((v >>> 8) & mask);
        b.write((v >>> 0) & mask);
      }
    } else {
      b.write((v >>> 8) & mask);
      b.write((v >>> 0) & mask);
    }

    position += 2;

    if (logging) {
      log(name, type, v);
    }
  }

  /**
   *  Writes a single byte to the marshalling stream
   *
   *@param  v              the <code>int</code> containing the byte to be written
   *
   */
  final void writeByteLogged(int v, String name, String type) throws java.io.IOException {
    buffer.write(v);
    position++;

    if (logging) {
      log(name, type, v);
    }
  }

  /**
   *  Writes a 32bit integer value (<code>long</code>) to the marshalling stream
   *
   *@param  v              the 32bit integer to be written to the marshalling stream
   *
   */
  final void writeInt32FromLong(long v, String name, String type) throws java.io.IOException {
    long mask = 0xFF;

    ByteArrayOutputStream b = buffer;

    writePadding(4);

    write: {
      if (littleEndian) {
        b.write((int) ((v >>> 0) & mask));
        b.write((int) ((v >>> 8) & mask));
        b.write((int) ((v >>> 16) & mask));
        b.write((int) ((v >>> 24) & mask));

        if (Dispatch.mode == 0) {
          break write;
        }
      }

      b.write((int) ((v >>> 24) & mask));
      b.write((int) ((v >>> 16) & mask));
      b.write((int) ((v >>> 8) & mask));
      b.write((int) ((v >>> 0) & mask));
    }

    position += 4;

    if (logging) {
      log(name, type, v);
    }
  }

  /**
   *  Writes a 64bit integer value in the marshalling stream
   *
   *@param  v              the 64bit integer to be written to the marshalling stream
   */
  final void writeInt64Logged(long v, String name, String type) throws IOException {
    
    long mask = 0xFF;
    
    ByteArrayOutputStream b = buffer;

    write: {
      if (littleEndian) {
        b.write((int) ((v >>> 0) & mask));
        b.write((int) ((v >>> 8) & mask));
        b.write((int) ((v >>> 16) & mask));
        b.write((int) ((v >>> 24) & mask));
        b.write((int) ((v >>> 32) & mask));
        b.write((int) ((v >>> 40) & mask));
        b.write((int) ((v >>> 48) & mask));
        b.write((int) ((v >>> 56) & mask));
      
        if (Dispatch.mode == 0) {
           break write;
        }
      
      } 

      b.write((int) ((v >>> 56) & mask));
      b.write((int) ((v >>> 48) & mask));
      b.write((int) ((v >>> 40) & mask));
      b.write((int) ((v >>> 32) & mask));
      b.write((int) ((v >>> 24) & mask));
      b.write((int) ((v >>> 16) & mask));
      b.write((int) ((v >>> 8) & mask));
      b.write((int) ((v >>> 0) & mask));
    }

    position += 8;

    if (logging) {
      log(name, type, v);
    }
  }

  /**
   *  Writes an aligned 64bit integer value in the marshalling stream
   *
   *@param  v              the 64bit integer to be written to the marshalling stream
   *
   */
  final void writeAlignedInt64Logged(long v, String name, String type) throws IOException {
    writePadding(8);
    writeInt64Logged(v, name, type);
  }

  /**
   *  Writes a 16bit integer value (<code>short</code>) to the marshalling stream
   *
   *@param  v              the 16bit integer to be written
   *
   */
  final void writeShort(int v, String name, String type) throws java.io.IOException {
    writeInt16Logged(v, name, type);
  }

  /**
   *  Writes a byte (8bit int) to the marshalling stream
   *
   *@param  v              the byte (8bit int) value to be written
   *
   */
  final void writeByte(int v, String name, String type) throws java.io.IOException {
    writeByteLogged(v, name, type);
  }

  /**
   *  Writes a float (32bit float) to the marshalling stream
   *
   *@param  n              the value of the 32bit float
   *
   */
  final void writeFloat(float n, String name, String type) throws java.io.IOException {
    writeInt32(Float.floatToIntBits(n), name, type);
  }

  /**
   *  Writes a double (64bit float) to the marshalling stream
   *
   *@param  v              the value of the 64bit float
   *
   */
  final void writeDouble(double v, String name, String type) throws java.io.IOException {
    writeAlignedInt64Logged(Double.doubleToLongBits(v), name, type);
  }

  /**
   *  Writes the lower 16 bits of the 32 bit integer to the marshalling stream
   *
   *@param  v              the integer value containing the short to be written to the marshalling stream
   *
   */
  final void writeInt16(int v) throws java.io.IOException {
    int mask = 0xFF;

    ByteArrayOutputStream b = buffer;
    writePadding(2);

    if (littleEndian) {
      b.write((v >>> 0) & mask);
      b.write((v >>> 8) & mask);

      if (Dispatch.mode != 0) {
        b.write((v >>> 8) & mask);
        b.write((v >>> 0) & mask);
      }
    } else {
      b.write((v >>> 8) & mask);
      b.write((v >>> 0) & mask);
    }

    position += 2;
  }

  /**
   *  Writes a string of wide characters (<code>java.lang.String</code>) to the marshalling stream
   *
   *@param  s              the string to be written to the marshalling stream
   *
   */
  final void writeWideString(String s, String name) throws IOException {
    int mode = Dispatch.mode;

    int i = 0;
    int l = s.length();

    boolean check = mode == 0;

    for(;;) {
      int v;
      if (check) {
        if (i < l) {
          check = false;
          continue;
        }

        v = logging ? 1 : 0;
        if (mode == 0) {
          if (v != 0) {
            log(xorDecode(""), name, s);
          }

          return;
        }
      } else {
        v = s.charAt(i);
      }

      writeInt16(v);

      i++;

      check = true;
    }
  }

  /**
   *  Writes an UTF8 encoded string of characters (<code>java.lang.String</code>) to the marshalling stream
   *
   *@param  s              the UTF8 encoded string to be written to the marshalling stream
   *
   */
  final void writeUtf8(String s) throws IOException {
    int mode = Dispatch.mode;

    ByteArrayOutputStream b = buffer;

    int i = 0, utflen = 0;
    int l = s.length();

    boolean check = mode == 0;

    // first pass computes the encoded length, the second one writes the bytes
    for (;;) {
      int a;
      if (check) {
        if (i < l) {
          check = false;
          continue;
        }

        a = utflen;
        if (mode == 0) {
          if (a > ((1 << 16) - 1)) {
            throw new UTFDataFormatException();
          }
          b.write((utflen >>> 8) & 0xFF);
          b.write((utflen >>> 0) & 0xFF);

          int j = 0;
          boolean checkWrite = mode == 0;

          for (;;) {
            if (checkWrite) {
              if (j >= l) {
                position += l + 2;
                return;
              }
              checkWrite = false;
              continue;
            }

            char ch = s.charAt(j);

            encode: {
              if (ch >= 0x01 && ch <= 0x7F) {
                b.write(ch);
                if (mode == 0) {
                  break encode;
                }
              }

              if (ch > 0x7FF) {
                b.write(0xE0 | ((ch >> 12) & 0x0F));
                b.write(0x80 | ((ch >> 6) & 0x3F));
                b.write(0x80 | ((ch >> 0) & 0x3F));

                position += 2;

                if (mode != 0) {
                  b.write(0xC0 | ((ch >> 6) & 0x1F));
                  b.write(0x80 | ((ch >> 0) & 0x3F));

                  position++;
                }
              } else {

                b.write(0xC0 | ((ch >> 6) & 0x1F));
                b.write(0x80 | ((ch >> 0) & 0x3F));

                position += 1;

              }
            }
            j++;

            checkWrite = true;
          }
        }
      } else {
        a = s.charAt(i);
      }

      count: {
        if (a >= 0x01 && a <= 0x7F) {
          utflen++;
          if (mode == 0) {
            break count;
          }
        }

        if (a > 0x7FF) {
          utflen += 3;
          if (mode != 0) {
            utflen += 2;
          }
        } else {
          utflen += 2;
        }
      }

      i++;

      check = true;
    }
  }

  void writeUuid(Uuid uuid, String param) throws IOException {
     uuid.writeTo(this);
     if (logging) {log(xorDecode(""), param, uuid.toString());}
  }

  /**
   *  Writes the given value as a <code>BSTR</code>.
   *
   *
   */
  final void writeBstr(String s, String param) throws IOException {
    beginLogGroup(xorDecode("") + param);

    if (null != s) {
      writeInt32FromLong(s.length(), xorDecode(""), xorDecode(""));

      writeInt32FromLong(s.length() * 2, xorDecode(""), xorDecode(""));

      writeInt32FromLong(s.length(), xorDecode(""), xorDecode(""));

      writeWideString(s, xorDecode(""));

      if (Dispatch.mode == 0) {
        endLogGroup();

        return;
      }
    }

    writeInt32FromLong(0, xorDecode(""), xorDecode(""));

    writeInt32FromLong(-1, xorDecode(""), xorDecode(""));

    writeInt32FromLong(0, xorDecode(""), xorDecode(""));

    writeWideString("", xorDecode(""));

    endLogGroup();
  }

  final void writeDate(Date n, String param) throws IOException {
     writeDouble(NDRStream.javaDateToComDate(n), null, null);

     log(xorDecode(""), param, n + "" );
  }

  // the names the callers use for the members above
  byte[] toByteArray() { return getBytes(); }
  NDRWriter newBuffer() { return duplicate(); }
  NDRWriter createChild(boolean copyContext) { return duplicateWith(copyContext); }
  long nextReferentId() { return nextId(); }
  final int getOffset() { return position; }
  final void addOffset(int n) { position += n; }
  final void align(int alignment) throws IOException { writePadding(alignment); }
  final void alignTo(int alignment) throws IOException { writePadding(alignment); }
  final void writeTag(String title) { beginLogGroup(title); }
  final void beginStruct(String title) { beginLogGroup(title); }
  final void addBytesAt(byte[] array, int offset, int length, String name) throws IOException { writeBytes(array, offset, length, name); }
  final void addUuidAt(Uuid uuid, String param) throws IOException { writeUuid(uuid, param); }
  final void addByte(int v, String name, String type) throws IOException { writeByteLogged(v, name, type); }
  final void writeUInt8(int v, String name, String type) throws IOException { writeByteLogged(v, name, type); }
  final void writeUnsignedByte(int v, String name, String type) throws IOException { writeByteLogged(v, name, type); }
  final void addShortAt(int v, String name, String type) throws IOException { writeInt16Logged(v, name, type); }
  final void writeUInt16(int v, String name, String type) throws IOException { writeInt16Logged(v, name, type); }
  final void writeUnsignedShort(int v, String name, String type) throws IOException { writeInt16Logged(v, name, type); }
  final void addLongAt(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeInt(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeLong(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeUInt32(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeUnsignedInt(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeUnsignedLong(long v, String name, String type) throws IOException { writeInt32FromLong(v, name, type); }
  final void writeReferentId(String name, String type) throws IOException { writeInt32FromLong(nextId(), name, type); }
  final void writeHyper(long v, String name, String type) throws IOException { writeAlignedInt64Logged(v, name, type); }

  /**
   *  Decodes a string masked with a repeating five value XOR key.
   */
  private static String xorDecode(String s) {
    char[] cs = s.toCharArray();
    int length = cs.length;
    for (int i = 0; i < length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 40;
          break;
        case 1:
          key = 88;
          break;
        case 2:
          key = 122;
          break;
        case 3:
          key = 91;
          break;
        default:
          key = 38;
          break;
      }
      cs[i] = (char) (cs[i] ^ key);
    }
    return new String(cs);
  }
}
