package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a key space.
 */
public interface IKeySpace
{
   IColumnFamily getColumnFamily(String name) throws JassandraException;
}
