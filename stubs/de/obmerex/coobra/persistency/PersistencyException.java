package de.obmerex.coobra.persistency;

/**
 * Stand-in for de.obmerex.coobra: a repository could not be read or written.
 */
public class PersistencyException extends RuntimeException
{
   private static final long serialVersionUID = 1L;

   public PersistencyException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
