/*
 * Static helpers that build unsigned values from little-endian bytes, lowest byte first.
 */
package com.dsi.ant.plugins;

/**
 * Reads unsigned numbers out of ANT message bytes (little endian).
 */
public class BitManipulation
{
   public static int UnsignedNumFrom1LeByte(byte b)
   {
      // Masking drops Java's sign extension, so byte -1 becomes 255.
      return b & 0xFF;
   }
   
   public static int UnsignedNumFrom2LeBytes(byte[] data, int offset)
   {
      return UnsignedNumFrom1LeByte(data[offset]) | (UnsignedNumFrom1LeByte(data[offset + 1]) << 8);
   }
   
   public static long UnsignedNumFrom4LeBytes(byte[] data, int offset)
   {
      // The long cast before the shift keeps results of 2^31 and above positive; bytes FF FF FF FF
      // give 4294967295.
      return UnsignedNumFrom2LeBytes(data, offset) | ((long)UnsignedNumFrom2LeBytes(data, offset + 2) << 16);
   }
}
