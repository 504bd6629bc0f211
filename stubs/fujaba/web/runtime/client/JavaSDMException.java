package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: thrown when a pattern's condition does not hold.
 */
public class JavaSDMException extends RuntimeException
{
   private static final long serialVersionUID = 1L;
}
