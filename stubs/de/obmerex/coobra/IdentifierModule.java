package de.obmerex.coobra;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Stand-in for de.obmerex.coobra: the ids of a repository's objects, both ways.
 */
public class IdentifierModule
{
   private final Map<String, Object> objects = new HashMap<String, Object>();
   private final Map<Object, String> ids = new IdentityHashMap<Object, String>();
   private int next = 1;

   public synchronized void put(String id, Object object)
   {
      objects.put(id, object);
      ids.put(object, id);
   }

   public synchronized Object getObject(String id)
   {
      return objects.get(id);
   }

   public synchronized String getId(Object object)
   {
      return ids.get(object);
   }

   public synchronized Object remove(String id)
   {
      Object object = objects.remove(id);
      if (object != null)
      {
         ids.remove(object);
      }
      return object;
   }

   /**
    * An id that no object of this module has, for objects made on the server.
    */
   public synchronized String newId()
   {
      String id;
      do
      {
         id = "server#" + Integer.toHexString(next++);
      }
      while (objects.containsKey(id));
      return id;
   }
}
