/*
 * Holds a 128-bit identifier in two forms: five numeric fields plus six node bytes, and its
 * 36-character hex text. An id can come from a string, which sets only the text; the fields are
 * parsed later by writeTo. It can come from an NDR or big-endian data stream, which reads the
 * fields and then builds the text through toString. Or it can be generated from the clock, a
 * shared counter and the local node. Every constructor leaves text set and interned and fixes hash
 * from it, which equals and hashCode rely on, and toBytes caches what writeTo produces.
 */
package com.lantelio.jintegra;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Random;
import java.util.UUID;

public final
class Uuid
{
    /**
     * Hash of the text, set once in each constructor and never changed.
     */
    private int             hash;
    /**
     * Unsigned 32-bit value kept in a long, so values above 0x7fffffff stay positive and print as
     * at most eight hex digits.
     */
    private long            timeLow;
    private int             timeMid;
    private int             timeHigh;
    private int             clockHigh;
    private int             clockLow;
    /**
     * Null only for ids built from a string, until writeTo parses the text; generated ids share
     * the localNode array itself.
     */
    private int[]           node = null;
    /**
     * Node bytes shared by every generated id; toString and oldToString test for this exact array
     * by reference so they can reuse addressHex.
     */
    private static int[]    localNode = new int[6];
    private static String   addressHex;
    /**
     * Guards sequence when several threads generate ids at once.
     */
    private static Object   lock = new Object();
    private static int      sequence = 0;
    private String          text = null;
    /**
     * Filled by the first toBytes call; later calls return the same array.
     */
    byte[]                  cachedBytes;
    // The node part of locally generated ids comes from the host address, or random bytes if that is unavailable.
    static
    {
        byte[]    bytes = null;
        try
        {
         bytes = InetAddress.getLocalHost().getAddress();
        }
        catch(Throwable t)
         {
          Log.warn(Messages.translate(Messages.CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS, t));
          bytes = new byte[6];
          (new Random()).nextBytes(bytes);
         }
        int i;
        // Copies at most six bytes: a four-byte IPv4 address leaves the last two node entries
        // zero, and a 16-byte IPv6 address contributes only its first six.
        for(i = 0; i < bytes.length && i < 6; i++)
         {
          // Masking turns the signed byte into 0..255, e.g. byte -64 becomes 192.
          localNode[i] = bytes[i] & 0xff;
         }
        StringBuffer sb = new StringBuffer();
        for(i = 0; i < localNode.length; i++)
         {
          sb.append(localNode[i] < 16 ? "" : "");
          // OR-ing with 0x100 forces three hex digits and substring(1) drops the leading 1, so 10
          // gives "10a" then "0a", always two digits per byte.
          sb.append(Integer.toHexString(0x100 | localNode[i]).substring(1));
         }
        // Twelve hex digits, copied straight into the text of each generated id.
        addressHex = sb.toString();
    }
    static boolean          useOldFormat = false;
    static
    {
        // Read once at class load; it picks the rendering used by every later toString.
        useOldFormat = Config.isOldUuidFormat();
    }
    public
    Uuid(String s)
    {
      // Lowercasing and interning let equals compare by reference; the format is not checked here,
      // so bad text fails only later in writeTo with a parse or index exception, and a null string
      // throws NullPointerException.
      this.text = s.toLowerCase().intern();
        this.hash = this.text.hashCode();
    }
    Uuid(NDRReader r)
        throws IOException
    {
        // Fields are read in the same order writeTo writes them, so a written id reads back with
        // equal text.
        timeLow = r.readUnsignedInt(null, null);
        timeMid = r.readUnsignedShort(null, null);
        timeHigh = r.readUnsignedShort(null, null);
        clockHigh = r.readUnsignedByte(null, null);
        clockLow = r.readUnsignedByte(null, null);
        byte[]    bytes = new byte[6];
        r.readFully(bytes, null);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        this.node = new int[6];
        for(int i = 0; i < 6; i++)
         {
          this.node[i] = bais.read();
         }
        this.hash = toString().hashCode();
    }
    Uuid(DataInputStream r)
        throws IOException
    {
        // readInt is signed big-endian; the mask yields 0..4294967295, e.g. -1 becomes 0xffffffff.
        this.timeLow = r.readInt() & 0xffffffffL;
        this.timeMid = r.readUnsignedShort();
        this.timeHigh = r.readUnsignedShort();
        this.clockHigh = r.readUnsignedByte();
        this.clockLow = r.readUnsignedByte();
        node = new int[6];
        for(int i = 0; i < node.length; i++)
         {
          node[i] = r.readUnsignedByte();
         }
        this.hash = toString().hashCode();
    }
    static
    byte[]
    bytesOf(String s)
        throws IOException
    {
        // Goes through the string constructor, so writeTo parses the text into fields on the way
        // to bytes.
        return (new Uuid(s)).toBytes();
    }
    byte[]
    toBytes()
        throws IOException
    {
        if(this.cachedBytes == null)
         {
          NDRWriter    w = new NDRWriter(true, null);
          writeTo(w);
          cachedBytes = w.getBytes();
         }
        return cachedBytes;
    }
    public
    Uuid()
    {
        long        ms = System.currentTimeMillis();
        int            clockSeq;
        synchronized(lock)
        {
            // The counter stays within 14 bits and wraps to 1 after 16383, so 0 is used only by
            // the first generated id.
            if(sequence >= 16384)
             sequence = 1;
            clockSeq = sequence++;
        }
        // Millisecond time is split over the three time fields; e.g. ms 0x18A12345678 gives
        // timeLow 0x12345678, timeMid 0x018a and timeHigh 0, to which 0x1000 is then added as the
        // version nibble.
        this.timeLow = ms & 0xffffffffl;
        this.timeMid = (int)((ms >>> 32) & 0xffff);
        this.timeHigh = (int)((ms >>> 48) & 0x0fff);
        this.timeHigh |= 0x1000;
        // The counter's low byte goes to clockLow and its upper six bits to clockHigh, whose top
        // two bits become 10 through 0x80; counter 300 (0x12c) gives clockLow 0x2c and clockHigh
        // 0x81.
        this.clockLow = clockSeq & 0xff;
        this.clockHigh = (clockSeq >>> 8) & 0x3f;
        this.clockHigh |= 0x80;
        // Shares the static array instead of copying it, which the reference checks in both
        // formatters depend on.
        this.node = localNode;
        this.hash = toString().hashCode();
    }
    private static
    int
    parseHex(String s,
             int    start,
             int    end)
    {
        return Integer.parseInt(s.substring(start, end), 16);
    }
    public
    String
    oldToString()
    {
      // Returns the cached text when set; otherwise it appends each field's hex and then the node
      // hex, and caches the interned result.
      if(this.text != null)
       return this.text;
      StringBuffer    sb = new StringBuffer(36);
      StringBuffer    sb2 = new StringBuffer(Long.toHexString(this.timeLow));
      switch(sb2.length())
       {
        case 8: break;
        case 7: sb2.insert(0, ""); break;
        case 6: sb2.insert(0, unscrambleUuid("")); break;
        case 5: sb2.insert(0, unscrambleUuid("")); break;
        case 4: sb2.insert(0, unscrambleUuid("")); break;
        case 3: sb2.insert(0, unscrambleUuid("")); break;
        case 2: sb2.insert(0, unscrambleUuid("")); break;
        case 1: sb2.insert(0, unscrambleUuid("")); break;
       }
      sb.append(sb2 + "");
      sb2 = new StringBuffer(Integer.toHexString(this.timeMid));
      switch(sb2.length())
       {
        case 4: break;
        case 3: sb2.insert(0, ""); break;
        case 2: sb2.insert(0, unscrambleUuid("")); break;
        case 1: sb2.insert(0, unscrambleUuid("")); break;
       }
      sb.append(sb2 + "");
      sb2 = new StringBuffer(Integer.toHexString(this.timeHigh));
      switch(sb2.length())
       {
        case 4: break;
        case 3: sb2.insert(0, ""); break;
        case 2: sb2.insert(0, unscrambleUuid("")); break;
        case 1: sb2.insert(0, unscrambleUuid("")); break;
       }
      sb.append(sb2 + "");
      sb2 = new StringBuffer(Integer.toHexString(this.clockHigh));
      if(sb2.length() == 1) sb2.insert(0, "");
      sb.append(sb2);
      sb2 = new StringBuffer(Integer.toHexString(this.clockLow));
      if(sb2.length() == 1) sb2.insert(0, "");
      sb.append(sb2 + "");
      if(this.node == localNode)
       {
        sb.append(addressHex);
       }
      else for(int i = 0; i < this.node.length; i++)
       {
        sb.append(this.node[i] < 16 ? "" : "");
        sb.append(Integer.toHexString(0x100 | (this.node[i] & 0xff)).substring(1));
       }
      this.text = sb.toString().intern();
      return this.text;
     }
    public
    String
    toString()
    {
      if(this.text != null)
       return this.text;
        if(useOldFormat)
         return oldToString();
      // UUID(0,0) supplies a 36-character template of zeros with hyphens at 8, 13, 18 and 23; each
      // field's hex is right-aligned to end at its slot boundary so the template's zeros pad it,
      // e.g. timeMid 0x18a lands in 10..12 with a kept 0 at 9.
      char[]    data = new UUID(0L, 0L).toString().toCharArray();
      char[]     tmp;
      tmp = Long.toHexString(this.timeLow).toCharArray();
      System.arraycopy(tmp, 0, data, 8 - tmp.length, tmp.length);
      tmp = Integer.toHexString(this.timeMid).toCharArray();
      System.arraycopy(tmp, 0, data, 13 - tmp.length, tmp.length);
      tmp = Integer.toHexString(this.timeHigh).toCharArray();
      System.arraycopy(tmp, 0, data, 18 - tmp.length, tmp.length);
      // clockHigh and clockLow share one group: clockHigh ends before 21 and clockLow fills
      // 21..22.
      tmp = Integer.toHexString(this.clockHigh).toCharArray();
      System.arraycopy(tmp, 0, data, 21 - tmp.length, tmp.length);
      tmp = Integer.toHexString(this.clockLow).toCharArray();
      System.arraycopy(tmp, 0, data, 23 - tmp.length, tmp.length);
      // The node starts after the last hyphen, at 24, and takes twelve characters.
      if(this.node == localNode)
       {
        tmp = addressHex.toCharArray();
        System.arraycopy(tmp, 0, data, 24, tmp.length);
       }
      else
       {
        StringBuffer    sb = new StringBuffer();
        for(int i = 0; i < this.node.length; i++)
         {
          sb.append(this.node[i] < 16 ? "" : "");
          sb.append(Integer.toHexString(0x100 | (this.node[i] & 0xff)).substring(1));
         }
        tmp = sb.toString().toCharArray();
        System.arraycopy(tmp, 0, data, 24, tmp.length);
       }
      this.text = (new String(data)).intern();
      return this.text;
     }
    final
    void
    writeTo(NDRWriter w)
        throws IOException
    {
        // Ids built from a string are parsed into their fields on first use.
        if(this.node == null)
         {
          // Offsets mirror the toString layout and skip the hyphens; timeLow goes through Long
          // because eight hex digits such as ffffffff exceed the int range.
          this.timeLow = Long.valueOf(this.text.substring(0,8), 16).longValue();
          this.timeMid = parseHex(this.text, 9, 13);
          this.timeHigh = parseHex(this.text, 14, 18);
          this.clockHigh = parseHex(this.text, 19, 21);
          this.clockLow = parseHex(this.text, 21, 23);
          this.node = new int[6];
          for(int i = 0; i < this.node.length; i++)
           {
            this.node[i] = parseHex(this.text, 24+(i*2), 24+(i*2)+2);
           }
         }
        w.writeInt32FromLong(this.timeLow, null, null);
        w.writeShort(this.timeMid, null, null);
        w.writeShort(this.timeHigh, null, null);
        w.writeByte(this.clockHigh, null, null);
        w.writeByte(this.clockLow, null, null);
        for(int i = 0; i < node.length; i++)
         {
          w.writeByte(this.node[i], null, null);
         }
    }
    public int hashCode() { return this.hash; }
    /**
     * Relies on interned text, so equal values share one reference; toHexString yields lowercase
     * digits, matching the lowercased text of string-built ids.
     */
    public boolean equals(Object obj) 
     { return ((Uuid)obj).text == this.text; }
   // Decodes a string scrambled with a repeating five-key XOR.
   private
   static
   String
   unscrambleUuid(String s)
    {
     // XOR is its own inverse, so running the result through again restores the input.
     char[] data = s.toCharArray();
     int dl = data.length;
     for(int i = 0;i < dl;i++)
      {
       char ch = data[i];
       int key;
       switch(i % 5)
        {
         case 0: key = 124; break;
         case 1: key = 25; break;
         case 2: key = 45; break;
         case 3: key = 61; break;
         default: key = 91; break;
        }
       data[i] = (char)(ch ^ key);
      }
     return new String(data);
    }
}
