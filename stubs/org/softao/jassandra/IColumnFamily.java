package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a column family: rows of columns ordered by name.
 */
public interface IColumnFamily
{
   void insert(String rowKey, IColumn column) throws JassandraException;

   void delete(String rowKey, IColumn column) throws JassandraException;

   ICriteria createCriteria();
}
