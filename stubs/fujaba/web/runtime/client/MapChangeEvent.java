package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: a change of one entry of a map property.
 */
public class MapChangeEvent<K, V> extends PropertyChangeEvent
{
   private final K key;

   public MapChangeEvent(Object source, String propertyName, K key, V oldValue, V newValue)
   {
      super(source, propertyName, oldValue, newValue);
      this.key = key;
   }

   public K getKey()
   {
      return key;
   }
}
