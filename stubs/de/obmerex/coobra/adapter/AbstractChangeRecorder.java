package de.obmerex.coobra.adapter;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;

/**
 * Stand-in for de.obmerex.coobra: records the creation of registered objects and their property
 * changes in the repository. Subclasses attach the listener that calls processChange.
 */
public abstract class AbstractChangeRecorder implements ChangeRecorder
{
   protected Repository repository;

   public AbstractChangeRecorder(Repository repository)
   {
      this.repository = repository;
   }

   /**
    * Gives the object an id, records its creation and listens to it; an object the repository
    * knows already is left as it is.
    */
   public void registerNewObject(Object object)
   {
      if (repository.getIdentifierModule().getId(object) != null)
      {
         return;
      }
      String id = repository.getIdentifierModule().newId();
      repository.getIdentifierModule().put(id, object);
      repository.record(Change.create(object.getClass().getName(), id));
      registerListener(object);
   }

   protected abstract void registerListener(Object object);

   /**
    * Records a property change of a registered object, unless the repository itself is making it.
    */
   public void processChange(Object source, String property, Object oldValue, Object newValue)
         throws ClassNotFoundException, NoSuchFieldException
   {
      String id = repository.getIdentifierModule().getId(source);
      if (id == null || repository.isPerforming())
      {
         return;
      }
      repository.record(Change.set(id, property, repository.encode(newValue), repository.encode(oldValue)));
   }
}
