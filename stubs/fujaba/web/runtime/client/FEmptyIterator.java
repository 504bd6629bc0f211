package fujaba.web.runtime.client;

import java.util.Collections;
import java.util.Iterator;

/**
 * Stand-in for fujaba.web.runtime: an iterator over nothing.
 */
public class FEmptyIterator
{
   public static Iterator get()
   {
      return Collections.emptyList().iterator();
   }
}
