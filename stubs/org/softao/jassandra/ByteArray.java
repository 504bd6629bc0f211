package org.softao.jassandra;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * bytes with value equality, ordered as unsigned bytes.
 */
public final class ByteArray implements Comparable<ByteArray>
{
   private final byte[] bytes;

   private ByteArray(byte[] bytes)
   {
      this.bytes = bytes;
   }

   public static ByteArray ofASCII(String text)
   {
      return new ByteArray(text.getBytes(StandardCharsets.US_ASCII));
   }

   public static ByteArray ofUTF8(String text)
   {
      return new ByteArray(text.getBytes(StandardCharsets.UTF_8));
   }

   public static ByteArray ofLong(long value)
   {
      return new ByteArray(ByteBuffer.allocate(8).putLong(value).array());
   }

   @Override
   public int compareTo(ByteArray other)
   {
      return Arrays.compareUnsigned(bytes, other.bytes);
   }

   @Override
   public boolean equals(Object other)
   {
      return other instanceof ByteArray && Arrays.equals(bytes, ((ByteArray) other).bytes);
   }

   @Override
   public int hashCode()
   {
      return Arrays.hashCode(bytes);
   }
}
