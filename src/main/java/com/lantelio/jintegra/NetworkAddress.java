/*
 * Keeps an address as two lists in parallel arrays of 255 slots each: string bindings (tower type
 * and text) and security bindings (id, mask and name). It converts the address to and from its NDR
 * wire form through NDRWriter and NDRReader. A TCP binding's value becomes name, possibly extended
 * with index, and name alone drives equals, hashCode, getBaseName and getIndex. toString builds a
 * text form once and caches it until an add method clears it. nextName walks the TCP bindings with
 * cursor, which resetCursor rewinds.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.io.Serializable;

final class NetworkAddress implements Serializable {
   /**
    * Sizes all five arrays. The add methods do no bounds check, so callers must stay below it; the
    * parsing constructor throws once either count reaches it, leaving at most 254 of each.
    */
   private static final int MAX_BINDINGS = 255;
   static final int TOWER_NCACN_SPX = 12;
   static final int TOWER_NCADG_IPX = 14;
   static final int TOWER_NCADG_IP_UDP = 8;
   static final int TOWER_NCACN_NB_IPX = 13;
   static final int TOWER_NCACN_NB_NB = 18;
   static final int AUTHN_WINNT = 10;
   static final int TOWER_NCACN_DNET_NSP = 4;
   /**
    * Text built by toString; addBinding and addSecurityBinding reset it to null so the next
    * toString rebuilds it.
    */
   private String cachedString = null;
   static final int TOWER_NCACN_IP_TCP = 7;
   /**
    * Slot of the binding last returned by nextName, -1 before the first; the parsing constructor
    * leaves it on the first TCP binding, so nextName then starts with the TCP binding after it.
    */
   private int cursor = -1;
   /**
    * -1 means no index; any other value is appended to name by setIndex, addBinding or the parsing
    * constructor when name has no separator yet.
    */
   private int index = -1;
   private int bindingCount = 0;
   private int[] bindingTypes = new int[MAX_BINDINGS];
   private String[] bindingValues = new String[MAX_BINDINGS];
   private int securityCount = 0;
   private int[] securityIds = new int[MAX_BINDINGS];
   private int[] securityMasks = new int[MAX_BINDINGS];
   private String[] securityNames = new String[MAX_BINDINGS];
   static final int TOWER_NCACN_HTTP = 31;
   private String name;
   static final int AUTHN_DEFAULT = '\uffff';
   void resetCursor() {
      this.cursor = -1;
   }

   void addSecurityBinding(int id, int mask, String securityName) {
      this.securityIds[this.securityCount] = id;
      this.securityMasks[this.securityCount] = mask;
      this.securityNames[this.securityCount++] = securityName;
      this.cachedString = null;
   }

   /**
    * The scan runs to the array length, not bindingCount; unused slots hold type 0 and never match
    * TCP, so after the last TCP binding this returns null and cursor stays past the end until
    * resetCursor.
    */
   String nextName() {
      ++this.cursor;

      String result;
      while (true) {
         if (this.cursor >= this.bindingValues.length) {
            return null;
         }

         if (this.bindingTypes[this.cursor] == TOWER_NCACN_IP_TCP) {
            break;
         }

         ++this.cursor;
      }

      // Only the part of the value before the first separator is returned, or the whole value if
      // there is none.
      String value = this.bindingValues[this.cursor];
      int separator = value.indexOf("");
      if (separator == -1) {
         result = value;
      } else {
         result = value.substring(0, separator);
      }

      return result;
   }

   String getName() {
      return this.name;
   }

   String getBaseName() {
      if (this.name == null) {
         return null;
      } else {
         int separator = this.name.indexOf("");
         String result;
         if (separator == -1) {
            result = this.name;
         } else {
            result = this.name.substring(0, separator);
         }

         return result;
      }
   }

   /**
    * name is extended only if it has no separator and the new index is not -1; an address with no
    * TCP binding just records the index.
    */
   void setIndex(int newIndex) {
      this.index = newIndex;
      if (this.name == null) {
         return;
      }

      int separator = this.name.indexOf("");
      if (separator == -1 && this.index != -1) {
         this.name = new StringBuffer().append(this.name).append("").append(this.index).append("").toString();
      }

   }

   /**
    * An index embedded in name wins over the field; with neither, a RuntimeException naming this
    * address is thrown. name must be set, since indexOf is called on it first.
    */
   int getIndex() {
      int start = this.name.indexOf("");
      if (start == -1) {
         if (this.index == -1) {
            throw new RuntimeException(new StringBuffer().append(decode("")).append(this).toString());
         } else {
            return this.index;
         }
      } else {
         int end = this.name.indexOf("");
         return Integer.parseInt(this.name.substring(start + 1, end));
      }
   }

   NetworkAddress() {
   }

   /**
    * Counts 16-bit units: per binding one for the type, its characters and one terminator, then
    * one for the closing zero; bindings "ab" and "xyz" give 4 + 5 + 1 = 10.
    */
   private int getStringsSize() {
      int size = 0;

      for (int i = 0; i < this.bindingCount; ++i) {
         size += 1 + this.bindingValues[i].length() + 1;
      }

      return size + 1;
   }

   /**
    * setIndex does not clear the cache, but the text is built only from the binding and security
    * arrays, not from name.
    */
   public String toString() {
      if (this.cachedString != null) {
         return this.cachedString;
      } else {
         this.cachedString = decode("");

         for (int i = 0; i < this.bindingCount; ++i) {
            if (i != 0) {
               this.cachedString = new StringBuffer().append(this.cachedString).append(decode("")).toString();
            }

            this.cachedString = new StringBuffer().append(this.cachedString).append(decode("")).append(Integer.toHexString(this.bindingTypes[i])).append(decode("")).append(this.bindingValues[i]).append("").toString();
         }

         this.cachedString = new StringBuffer().append(this.cachedString).append(decode("")).toString();

         for (int i = 0; i < this.securityCount; ++i) {
            if (i != 0) {
               this.cachedString = new StringBuffer().append(this.cachedString).append(decode("")).toString();
            }

            this.cachedString = new StringBuffer().append(this.cachedString).append(decode("")).append(Integer.toHexString(this.securityIds[i])).append(decode("")).append(Integer.toHexString(this.securityMasks[i])).append(decode("")).append(this.securityNames[i]).append("").toString();
         }

         this.cachedString = new StringBuffer().append(this.cachedString).append("").toString();
         return this.cachedString;
      }
   }

   /**
    * Only name is compared, so addresses sharing a TCP name are equal whatever their other
    * bindings, and two addresses without a TCP binding are equal.
    */
   public boolean equals(Object other) {
      NetworkAddress address = other instanceof NetworkAddress ? (NetworkAddress)other : null;
      if (address == null) {
         return false;
      } else {
         return this.name == null ? address.name == null : this.name.equals(address.name);
      }
   }

   public int hashCode() {
      return this.name == null ? 0 : this.name.hashCode();
   }

   /**
    * Total length in 16-bit units: four header units, then per binding its type, characters and
    * terminator, and per security binding its id, mask, characters and terminator; one binding
    * "ab" and one security name "k" give 4 + 4 + 4 = 12.
    */
   int getEncodedSize() {
      int size = 4;

      for (int i = 0; i < this.bindingCount; ++i) {
         size += 1 + this.bindingValues[i].length() + 1;
      }

      for (int i = 0; i < this.securityCount; ++i) {
         size += 2 + this.securityNames[i].length() + 1;
      }

      return size;
   }

   /**
    * An empty binding list is written as a single 32-bit zero with no security list. Otherwise the
    * first short is the encoded size less the two header shorts, and the second is getStringsSize.
    */
   void write(NDRWriter writer) throws IOException {
      writer.writeTag(decode(""));
      if (this.bindingCount == 0) {
         writer.writeInt32FromLong(0L, decode(""), decode(""));
         writer.endRecord();
      } else {
         writer.writeShort(this.getEncodedSize() - 2, decode(""), decode(""));
         writer.writeShort(this.getStringsSize(), decode(""), decode(""));

         for(int i = 0; i < this.bindingCount; ++i) {
            writer.writeTag(decode(""));
            writer.writeShort(this.bindingTypes[i], decode(""), decode(""));
            writer.writeWideString(new StringBuffer().append(this.bindingValues[i]).append("").toString(), decode(""));
            writer.endRecord();
         }

         // Zero short that closes the binding list; the parsing constructor reads and discards it
         // before the security entries.
         writer.writeShort(0, decode(""), decode(""));

         for(int i = 0; i < this.securityCount; ++i) {
            writer.writeTag(decode(""));
            writer.writeShort(this.securityIds[i], decode(""), decode(""));
            writer.writeShort(this.securityMasks[i], decode(""), decode(""));
            writer.writeWideString(new StringBuffer().append(this.securityNames[i]).append("").toString(), decode(""));
            writer.endRecord();
         }

         writer.writeShort(0, decode(""), decode(""));
         writer.endRecord();
      }

   }

   /**
    * Every TCP binding added here replaces name, so the last one wins, whereas the parsing
    * constructor keeps the first. The stored binding value keeps no index suffix even when name
    * gets one.
    */
   void addBinding(int type, String value) {
      if (type == TOWER_NCACN_IP_TCP) {
         this.name = value;
         int separator = this.name.indexOf("");
         if (separator == -1 && this.index != -1) {
            this.name = new StringBuffer().append(this.name).append("").append(this.index).append("").toString();
         }
      }

      this.bindingTypes[this.bindingCount] = type;
      this.bindingValues[this.bindingCount++] = value;
      this.cachedString = null;
   }

   NetworkAddress(NDRReader reader) throws IOException {
      reader.expectTag(decode(""));
      int securityLength = reader.readUnsignedShort(decode(""), decode(""));
      int stringsLength = reader.readUnsignedShort(decode(""), decode(""));
      // End offsets are in bytes, two per unit; for example, at position 8 with stringsLength 10,
      // stringsEnd is 25 and bindings are read while the position is below 23.
      int stringsEnd = reader.position() + stringsLength * 2 - 3;
      int securityEnd = reader.position() + securityLength * 2 - 2;

      while (reader.position() < stringsEnd - 2) {
         reader.expectTag(decode(""));
         this.bindingTypes[this.bindingCount] = reader.readUnsignedShort(decode(""), decode(""));
         this.bindingValues[this.bindingCount] = reader.readNulTerminatedWideString(decode(""));

         // the first TCP binding supplies the address name
         if (this.bindingTypes[this.bindingCount] == TOWER_NCACN_IP_TCP && this.name == null) {
            this.cursor = this.bindingCount;
            this.name = this.bindingValues[this.bindingCount];
            if (this.name.indexOf("") == -1 && this.index != -1) {
               this.name = new StringBuffer().append(this.name).append("").append(this.index).append("").toString();
            }
         }

         // The count is checked after storing, so reaching 255 throws even though the slot just
         // filled was valid.
         if (++this.bindingCount == MAX_BINDINGS) {
            throw new RuntimeException(Messages.TOO_MANY_STRING_BINDINGS);
         }

         reader.endRecord();
      }

      reader.readUnsignedShort(decode(""), decode(""));

      while (reader.position() < securityEnd - 2) {
         reader.expectTag(decode(""));
         this.securityIds[this.securityCount] = reader.readUnsignedShort(decode(""), decode(""));
         this.securityMasks[this.securityCount] = reader.readUnsignedShort(decode(""), decode(""));
         this.securityNames[this.securityCount] = reader.readNulTerminatedWideString(decode(""));

         if (++this.securityCount == MAX_BINDINGS) {
            throw new RuntimeException(Messages.TOO_MANY_SECURITY_BINDINGS);
         }

         reader.endRecord();
      }

      reader.readUnsignedShort(decode(""), decode(""));
      reader.endRecord();
   }

   // the names the callers use for the members above
   int getLength() { return getEncodedSize(); }
   void addStringBinding(int type, String value) { addBinding(type, value); }
   void writeTo(NDRWriter writer) throws IOException { write(writer); }

   /**
    * Returns a copy of text with each character XORed against a mask that cycles every five
    * positions.
    */
   private static String decode(String text) {
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int i = 0; i < length; ++i) {
         int pos = i;
         char ch = chars[i];
         switch(i % 5) {
         case 0:
            chars[pos] = (char)(ch ^ '"');
            break;
         case 1:
            chars[pos] = (char)(ch ^ 'k');
            break;
         case 2:
            chars[pos] = (char)(ch ^ 't');
            break;
         case 3:
            chars[pos] = (char)(ch ^ 29);
            break;
         default:
            chars[pos] = (char)(ch ^ 79);
         }
      }

      return new String(chars);
   }
}
