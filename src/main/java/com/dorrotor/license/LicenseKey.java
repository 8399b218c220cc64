package com.dorrotor.license;

import com.dorrotor.license.Acme.Crypto.i;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Create and parse license keys
 */
public class LicenseKey {

	public LicenseKey(String text, String key) throws Exception{
		this.licenseText = text;
		this.key = key;
		if(isValid())
			parse();
	}
	public LicenseKey(){}
	
	
	/**
	 * Create a new LicenseKey.  The expiry date for the new key is now.
	 * @param productName the name of the product
	 * @param key the key to seed the encryption of the license.  The exact same key must be used to read the license key
	 */
	public static LicenseKey create(String productName, String key) throws Exception{
		return createWithDate(productName, new Date(), key);
	}
	/**
	 * Create a new LicenseKey with the given expiry date.
	 * @param productName the name of the product
	 * @param expiry the date until the license key is valid
	 * @param key the key to seed the encryption of the license.  The exact same key must be used to read the license key
	 */
	public static LicenseKey createWithDate(String productName, Date expiry, String key) throws Exception{
		int len = 7;
		byte[] binString=new byte[5];
		byte[] binResult = new byte[9+4];

		//stick the product name in, everything but A-Z and space becomes '_'
		productName=productName.toUpperCase();
		byte[] chars = productName.getBytes();
		for(int i = 0; i < productName.length(); i++){
			byte ch = chars[i];
			if ((ch<65&&ch!=32)||ch>90)
				chars[i] = 95;
		}
		productName = new String(chars);
		StringBuffer sb = new StringBuffer(productName);
		
		if(sb.length()<len)
			for(int i = 0; i < len-productName.length(); i++)
				sb.append(" ");

		//compress the string into 5 bytes
		packBits(sb.toString(), binString, len);

		//stick the name of the product in the result
		// the full productName is 5 bytes
		int pos = 0;
		for(; pos < binString.length; pos++)
			binResult[pos] = binString[pos];

		//stick a 13 bit salt in, it becomes the serial number
		int salt = (int)(Math.random()*100000) % 8192;
		//or the upper five salt bits into the free low bits of the last name byte
		binResult[pos-1] |= (salt >> 8);
		binResult[pos++] = (byte)salt;

		//create the date
		// compute minutes from the year 2000 
		int minsPassed = (int)((expiry.getTime() - new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime()) / 1000L / 60L);
		//stick the date in the next three bytes
		for (int v=0; v<3; v++)
			  binResult[pos++] = (byte)(minsPassed >> (8*(2-v)));

		//compute hash 
		i hash = new i();
		hash.d(binResult, 0, 9);

		//put the first four bytes of the hash into the last four bytes
		for ( int v = 0; v < 4; ++v )
		   binResult[pos++] = hash.d()[v];
		   
		//encrypt the 13 bytes
		byte[] binFinal = new byte[13];
		com.dorrotor.license.Acme.Crypto.f des = new com.dorrotor.license.Acme.Crypto.f(key);
		des.c(binResult, 0, binFinal, 0, binResult.length);


		//encode as 5 bit characters
		String encodedResult = encodeBytes(binFinal);
		return new LicenseKey(encodedResult, key);

	}
	/**
	 * Validate and parse the license
	 */
	private void parse() throws Exception{
		if(!isValid())
			throw new IllegalArgumentException(decrypt("")+licenseText+decrypt(""));
		
		byte[] raw = decodeBytes(licenseText);

		byte[] data = new byte[13];
		new com.dorrotor.license.Acme.Crypto.f(key).d(raw, 0, data, 0, 13);

		byte[] product = new byte[5];
		
		for(int i = 0; i < product.length; i++)
			product[i] = data[i];

			//keep only the top 3 bits of the last byte, the rest belongs to the serial
			product[4] &= 0xE0;
			productName = unpackBits(product, 7);

		int i = 4;

		//get the serial number
		serial = (data[i++]<<8) & 0x1FFF;  // only the low five bits of this byte belong to the serial
		serial |= (int)(0xFF & data[i++]);

		
		int val = 0;
		for (int v = 0; v<3;++v)
		{
			val |=(0xFF & data[i++]) << (8 * (2-v));
		}
		
		expiry = new Date(new GregorianCalendar(2000, 0, 0, 0, 0, 0).getTime().getTime() + 60L * val * 1000L);

	}

	/**
	 * Validate the license key
	 */
	public boolean isValid() throws Exception{
		byte[] data = new byte[13];

		byte[] raw =  decodeBytes(licenseText);

		com.dorrotor.license.Acme.Crypto.f des = new com.dorrotor.license.Acme.Crypto.f(key);
		des.d(raw, 0, data, 0, 13);
		
		int i = 9;

		i hash = new i();
		hash.d(data, 0, 9);
		
		int userHash = 0;
		for (int v = 0;v<4;++v)
			userHash |= (0xFF & data[i++]) << (8 * (3-v));

		int localHash = 0;
		for ( int v = 0; v < 4; ++v )
		 localHash |= (0xFF & hash.d()[v])<<(8*(3-v));
		 
		 return localHash == userHash;
	}

	//packs the first len characters of the text into 5 bit values
	private static int packBits(String text, byte[] dest, int len)
	{
		byte[] chars = text.getBytes();
		int b = 0;

		for (int i = 0; i < len; ++i)
		{
			//A == 0, space == 26
			byte t = chars[i] == 32 ? (byte)26 : (byte)(chars[i]-65);
			//split the bits over two bytes if need be
			if (b%8 <= 3)
			{
				dest[b/8] |= t << (3-b%8);
			}
			else
			{
				dest[b/8] |= (t >> (b%8-3));
				dest[b/8+1] = (byte)(t << (11-b%8));
			}
			b += 5;
		}
		return b%8;
	}
	private static String unpackBits(byte[] dest, int len)
	{
		byte[] chars = new byte[len];
		int b = 0;
		for (int i = 0; i < chars.length; ++i)
		{
			int t = b%8<=3? (0x1F & (dest[b/8] >>> 3-(b%8))):
					(((dest[b/8] & (0xFF >>> b%8)) << b%8-3)
					| (( (b/8+1 >= dest.length ? 0 : dest[b/8+1] & 0xFF) >>> 11-(b%8) )));
			chars[i] = (byte)(t+65);
			//26 stands for a space
			if (chars[i] == 91) chars[i] = 32;
			b +=5;
		}
		return new String(chars);
	}

	public String toString(){
		return licenseText;
	}

	/**
	 * Get the product that the license is valid for
	 */
	public String getProductName(){
		return productName;
	}
	
	/**
	 * Get the serial number
	 */
	public int getSerial(){
		return serial;
	}
	
	/**
	 * Get the date until this license key is valid
	 */
	public Date getExpiry(){
		return expiry;
	}
	
	//encodes the bytes as 5 bit characters
	private static String encodeBytes(byte[] data)
	 {
		 StringBuffer result=new StringBuffer((data.length*8+4)/5);
	     int count=0;             //count MOD 5
	     int lastCh=0; //previous byte
	
	     for (int i=0; i<data.length; i++)
	         {
	         int ch=(int)data[i]&0xFF;
	         switch (count++)
	             {case 0: result.append(encodingTable.charAt(ch>>3));
	                      lastCh=(ch&0x07)<<2;
	                      break;
	              case 1: result.append(encodingTable.charAt(lastCh|(ch>>6)));
	                      result.append(encodingTable.charAt((ch>>1)&0x1F));
	                      lastCh=(ch&0x01)<<4;
	                      break;
	              case 2: result.append(encodingTable.charAt(lastCh|(ch>>4)));
	                      lastCh=(ch&0x0F)<<1;
	                      break;
	              case 3: result.append(encodingTable.charAt(lastCh|(ch>>7)));
	                      result.append(encodingTable.charAt((ch>>2)&0x1F));
	                      lastCh=(ch&0x03)<<3;
	                      break;
	              case 4: result.append(encodingTable.charAt(lastCh|(ch>>5)));
	                      result.append(encodingTable.charAt(ch&0x1F));
	                      count=0;
	            }
	         }
	
	     // fill in trailing bits
	     if (count!=0)
	         result.append(encodingTable.charAt(lastCh));
	
	     return result.toString();
	 }
	
	// 5 bit values of the characters, starting at '2'
	private final static byte[] decodeTable =
	     {26,27,28,29,30,31,                                // '2'-'7'
	      -1,-1,-1,-1,-1,-1,-1,-1,-1,                       // '8'-'@'
	       0, 1, 2, 3, 4, 5, 6, 7, 8, 9,10,11,12,13,
	      14,15,16,17,18,19,20,21,22,23,24,25,              // 'A'-'Z'
	      -1,-1,-1,-1,-1,-1,                                // '['-'`'
	       0, 1, 2, 3, 4, 5, 6, 7, 8, 9,10,11,12,13,
	      14,15,16,17,18,19,20,21,22,23,24,25               // 'a'-'z'
  };
	
	// encoding table
	private static final String emptyString = "";
	private static String encodingTable=decrypt("");
	
	private static String decrypt(String encryptedText)
	{
		char[] chars = encryptedText.toCharArray();
		for (int i = 0, length = chars.length; i < length; i++)
		{
			int c = 127;
			switch (i%5)
			{
				case 0: c = 85; break;
				case 1: c = 78; break;
				case 2: c = 117; break;
				case 3: c = 31; break;
			}
			chars[i] ^= c;
		}
		return new String(chars);
	}
	 
	// decodes text written by encodeBytes
	private static byte[] decodeBytes(String text)
	     throws IllegalArgumentException
	{
			// estimate the size and create the buffer
	     int length=text.length()%8;
	
	     
	     switch (length)
	         {
	          case 1:case 3:case 6: throw new IllegalArgumentException(decrypt(""));
	         }
	     byte[] result=new byte[text.length()*5/8];
	     
	     int position; // position in result
	     
	     
		// main data-processing loop
	
	     int acc; // position in text
		for (position=acc=0; acc<text.length(); )
	         {
	         int index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         byte bits=(byte)(index<<3); // bits of the byte not yet written
	
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         result[position++]=(byte)(bits|index>>2);
	         bits=(byte)((index&0x03)<<6);
	         if (acc>=text.length())
	             {if (bits!=0)
	                 throw new IllegalArgumentException(decrypt(""));
	                     break;
	                 }
	
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         bits|=(byte)(index<<1);
	         
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         result[position++]=(byte)(bits|index>>4);
	         bits=(byte)((index&0x0F)<<4);
	         if (acc>=text.length())
	             {if (bits!=0)
	                 throw new IllegalArgumentException(decrypt(""));
	                     break;
	                 }
	
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         result[position++]=(byte)(bits|index>>1);
	         bits=(byte)((index&0x01)<<7);
	         if (acc>=text.length())
	             {if (bits!=0)
	                 throw new IllegalArgumentException(decrypt(""));
	                     break;
	                 }
	
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         bits|=(byte)(index<<2);
	
	         index=((int)text.charAt(acc++))-50;//-'2';
	         if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	             throw new IllegalArgumentException(decrypt(""));
	         result[position++]=(byte)(bits|index>>3);
	         bits=(byte)((index&0x07)<<5);
	         if (acc>=text.length())
	             {if (bits!=0)
	                 throw new IllegalArgumentException(decrypt(""));
	                     break;
	                 }

	            index=((int)text.charAt(acc++))-50;//-'2';
	            if (index<0||index>=decodeTable.length||(index=decodeTable[index])==-1)
	              throw new IllegalArgumentException(decrypt(""));
	            result[position++]=(byte)(bits|index);
	            }
	
	     return result;
	 }
	
	
	//the product this license is valid for
	private String productName = null;
	//the serial number
	private int serial = -1;
	//the expiry date
	private Date expiry = null;
	//the license key in ASCII
	private String licenseText = null;
	//the key used to encrypt the license
	private String key = null;
}
