package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * how many replicas must answer.
 */
public enum ConsistencyLevel
{
   ONE
}
