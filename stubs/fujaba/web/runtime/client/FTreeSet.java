package fujaba.web.runtime.client;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * Stand-in for fujaba.web.runtime: a sorted set with first and last. Its elements need not be
 * Comparable: they are kept in the order they first came in.
 */
public class FTreeSet<E> extends TreeSet<E>
{
   private static final long serialVersionUID = 1L;

   public FTreeSet()
   {
      super(new Comparator<E>()
      {
         private final java.util.IdentityHashMap<Object, Integer> arrival = new java.util.IdentityHashMap<Object, Integer>();

         private int arrivalOf(Object o)
         {
            Integer n = arrival.get(o);
            if (n == null)
            {
               n = arrival.size();
               arrival.put(o, n);
            }
            return n;
         }

         public int compare(E a, E b)
         {
            return Integer.compare(arrivalOf(a), arrivalOf(b));
         }
      });
   }

   public E getFirst()
   {
      return first();
   }

   public E getLast()
   {
      return last();
   }
}
