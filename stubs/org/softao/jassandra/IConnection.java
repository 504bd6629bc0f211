package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a connection to the store.
 */
public interface IConnection
{
   IKeySpace getKeySpace(String name) throws JassandraException;

   void close() throws JassandraException;
}
