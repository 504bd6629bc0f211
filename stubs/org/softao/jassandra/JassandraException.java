package org.softao.jassandra;

/**
 * Stand-in for org.softao.jassandra (the Cassandra client), kept in memory: 
 * a failure of the store.
 */
public class JassandraException extends Exception
{
   private static final long serialVersionUID = 1L;

   public JassandraException(String message)
   {
      super(message);
   }
}
