package de.obmerex.coobra;

import de.obmerex.coobra.adapter.ChangeRecorder;
import de.obmerex.coobra.persistency.PersistencyException;
import de.obmerex.coobra.persistency.PersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.features.FeatureAccessModule;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for de.obmerex.coobra: a repository of shared objects, whose changes are performed on
 * the objects and kept by its persistency module.
 */
public class Repository
{
   private PersistencyModule persistencyModule;
   private ChangeRecorder defaultChangeRecorder;
   private IdentifierModule identifierModule = new IdentifierModule();
   private final FeatureAccessModule featureAccessModule = new FeatureAccessModule();

   private int performing;

   public PersistencyModule getPersistencyModule()
   {
      return persistencyModule;
   }

   public void setPersistencyModule(PersistencyModule persistencyModule)
   {
      this.persistencyModule = persistencyModule;
      persistencyModule.setRepository(this);
   }

   public ChangeRecorder getDefaultChangeRecorder()
   {
      return defaultChangeRecorder;
   }

   public void setDefaultChangeRecorder(ChangeRecorder defaultChangeRecorder)
   {
      this.defaultChangeRecorder = defaultChangeRecorder;
   }

   public IdentifierModule getIdentifierModule()
   {
      return identifierModule;
   }

   public void setIdentifierModule(IdentifierModule identifierModule)
   {
      this.identifierModule = identifierModule;
   }

   public FeatureAccessModule getFeatureAccessModule()
   {
      return featureAccessModule;
   }

   /**
    * True while the repository itself performs a change; such changes are not recorded again.
    */
   public synchronized boolean isPerforming()
   {
      return performing > 0;
   }

   /**
    * Replays every entry of the persistency module onto new objects, without writing them again.
    */
   public void restore()
   {
      for (TransactionEntry entry = persistencyModule.receiveFirst(); entry != null; entry = persistencyModule
            .receiveNext(entry))
      {
         perform((Change) entry);
      }
   }

   /**
    * Performs the change on the objects and hands it to the persistency module.
    */
   public void acknowledgeUpdate(TransactionEntry entry)
   {
      perform((Change) entry);
      persistencyModule.send(entry, null);
   }

   /**
    * Hands a change that was already made on the objects to the persistency module.
    */
   public void record(Change change)
   {
      change.repository = this;
      change.acknowledged = true;
      persistencyModule.send(change, null);
   }

   private synchronized void perform(Change change)
   {
      change.repository = this;
      change.acknowledged = true;
      performing++;
      try
      {
         String id = change.getObjectId();
         if (Change.CREATE.equals(change.getKind()))
         {
            if (change.affectedObject == null)
            {
               change.affectedObject = featureAccessModule.getClassHandler(change.getClassName()).newInstance();
            }
            identifierModule.put(id, change.affectedObject);
         }
         else if (Change.DELETE.equals(change.getKind()))
         {
            change.affectedObject = identifierModule.remove(id);
         }
         else
         {
            change.affectedObject = identifierModule.getObject(id);
            if (change.affectedObject != null)
            {
               featureAccessModule.getClassHandler(change.affectedObject).setFieldValue(change.affectedObject,
                     change.getField().getName(), decode(change.getNewValue()));
            }
         }
      }
      catch (ClassNotFoundException e)
      {
         throw new PersistencyException("unknown class in " + change, e);
      }
      catch (NoSuchFieldException e)
      {
         throw new PersistencyException("unknown field in " + change, e);
      }
      finally
      {
         performing--;
      }
   }

   /**
    * The object a change not yet acknowledged affects: the one its id names, a new one for a create.
    */
   synchronized Object resolve(Change change)
   {
      if (!Change.CREATE.equals(change.getKind()))
      {
         return identifierModule.getObject(change.getObjectId());
      }
      try
      {
         return featureAccessModule.getClassHandler(change.getClassName()).newInstance();
      }
      catch (ClassNotFoundException e)
      {
         throw new PersistencyException("unknown class in " + change, e);
      }
   }

   /**
    * The text of the value that the field a change sets has now.
    */
   synchronized String currentValue(Change change)
   {
      Object object = change.getAffectedObject();
      try
      {
         return object == null ? "-" : encode(featureAccessModule.getClassHandler(object).getFieldValue(object,
               change.getField().getName()));
      }
      catch (ReflectiveOperationException e)
      {
         throw new PersistencyException("unknown field in " + change, e);
      }
   }

   /**
    * The text of a value: "-" for null, "i:&lt;id&gt;" for an object of this repository, else
    * "v:&lt;class&gt;:&lt;escaped text&gt;".
    */
   public String encode(Object value)
   {
      if (value == null)
      {
         return "-";
      }
      String id = identifierModule.getId(value);
      if (id != null)
      {
         return "i:" + id;
      }
      return "v:" + value.getClass().getName() + ":" + Change.escape(value.toString());
   }

   /**
    * Rebuilds a value from its text: a String as is, else as its class through valueOf(String) or a
    * String constructor.
    */
   public Object decode(String value) throws ClassNotFoundException
   {
      if ("-".equals(value))
      {
         return null;
      }
      if (value.startsWith("i:"))
      {
         return identifierModule.getObject(value.substring(2));
      }
      int colon = value.indexOf(':', 2);
      String className = value.substring(2, colon);
      String text = Change.unescape(value.substring(colon + 1));
      if (className.isEmpty() || String.class.getName().equals(className))
      {
         return text;
      }
      Class<?> type = Class.forName(className);
      try
      {
         Method valueOf = type.getMethod("valueOf", String.class);
         if (Modifier.isStatic(valueOf.getModifiers()))
         {
            return valueOf.invoke(null, text);
         }
      }
      catch (NoSuchMethodException e)
      {
         // try the constructor
      }
      catch (ReflectiveOperationException e)
      {
         throw new PersistencyException("can't read " + value, e);
      }
      try
      {
         Constructor<?> constructor = type.getConstructor(String.class);
         return constructor.newInstance(text);
      }
      catch (ReflectiveOperationException e)
      {
         throw new PersistencyException("can't read " + value, e);
      }
   }
}
