package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: an element added to (newValue) or removed from (oldValue) a
 * collection property.
 */
public class CollectionChangeEvent<E> extends PropertyChangeEvent
{
   public CollectionChangeEvent(Object source, String propertyName, E oldValue, E newValue)
   {
      super(source, propertyName, oldValue, newValue);
   }
}
