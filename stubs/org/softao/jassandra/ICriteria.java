package org.softao.jassandra;

import java.util.List;
import java.util.Map;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a query over rows and a range of their columns.
 */
public interface ICriteria
{
   ICriteria keyList(List<String> keys);

   ICriteria columnRange(ByteArray from, ByteArray to, int count);

   Map<String, List<IColumn>> select() throws JassandraException;

   int count() throws JassandraException;
}
