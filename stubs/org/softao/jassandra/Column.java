package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a named value with its timestamp.
 */
public class Column implements IColumn
{
   private final ByteArray name;
   private final ByteArray value;
   private final long timestamp;

   public Column(ByteArray name, ByteArray value, long timestamp)
   {
      this.name = name;
      this.value = value;
      this.timestamp = timestamp;
   }

   public ByteArray getName()
   {
      return name;
   }

   public ByteArray getValue()
   {
      return value;
   }

   public long getTimestamp()
   {
      return timestamp;
   }
}
