package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * one column of a row.
 */
public interface IColumn
{
   ByteArray getName();

   ByteArray getValue();

   long getTimestamp();
}
