package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: a set that tells its owner's listeners of every element added
 * or removed.
 */
public class FPropHashSet<E> extends FHashSet<E>
{
   private static final long serialVersionUID = 1L;

   private final PropertyChangeClient owner;
   private final String property;

   public FPropHashSet(PropertyChangeClient owner, String property)
   {
      this.owner = owner;
      this.property = property;
   }

   @Override
   public boolean add(E element)
   {
      boolean changed = super.add(element);
      if (changed)
      {
         owner.getPropertyChangeSupport().firePropertyChange(new CollectionChangeEvent<E>(owner, property, null, element));
      }
      return changed;
   }

   @Override
   public boolean remove(Object element)
   {
      boolean changed = super.remove(element);
      if (changed)
      {
         owner.getPropertyChangeSupport().firePropertyChange(new CollectionChangeEvent<Object>(owner, property, element, null));
      }
      return changed;
   }
}
