package fujaba.web.runtime.client;

import java.util.HashSet;

/**
 * Stand-in for fujaba.web.runtime: a hash set of model objects.
 */
public class FHashSet<E> extends HashSet<E>
{
   private static final long serialVersionUID = 1L;
}
