package de.obmerex.coobra;

import de.obmerex.coobra.persistency.PersistencyException;
import de.obmerex.coobra.transactions.TransactionEntry;

/**
 * Stand-in for de.obmerex.coobra: one change of the stream, kept as the text of its line.
 *
 * <pre>
 * c1;;v::&lt;class&gt;;i:&lt;id&gt;;-;-;                                   create an object
 * c2;;i:&lt;id&gt;;-;-;-;-;-;                                        delete it
 * c3;&lt;modifier&gt;;i:&lt;id&gt;;&lt;field&gt;;&lt;new&gt;;&lt;old&gt;;&lt;key&gt;;&lt;transaction&gt;;   set a field
 * </pre>
 */
public class Change extends TransactionEntry
{
   public static final String CREATE = "c1";
   public static final String DELETE = "c2";
   public static final String SET = "c3";

   /**
    * The field a c3 changes.
    */
   public static class Field
   {
      private final String name;

      Field(String name)
      {
         this.name = name;
      }

      public String getName()
      {
         return name;
      }
   }

   private final String kind;
   private final String objectId;
   private String className;
   private String modifier = "";
   private Field field;
   private String newValue = "-";
   private String oldValue = "-";
   private String key = "-";
   private String transaction = "-";

   Repository repository;
   Object affectedObject;

   /**
    * True once the change is performed on the repository's objects.
    */
   boolean acknowledged;

   private Change(String kind, String objectId)
   {
      this.kind = kind;
      this.objectId = objectId;
   }

   public static Change create(String className, String objectId)
   {
      Change change = new Change(CREATE, objectId);
      change.className = className;
      return change;
   }

   public static Change delete(String objectId)
   {
      return new Change(DELETE, objectId);
   }

   public static Change set(String objectId, String fieldName, String newValue, String oldValue)
   {
      Change change = new Change(SET, objectId);
      change.field = new Field(fieldName);
      change.newValue = newValue;
      change.oldValue = oldValue;
      return change;
   }

   /**
    * Reads one line for a repository; null for a line that holds no change.
    */
   public static Change parse(String line, Repository repository)
   {
      Change change = parse(line);
      if (change != null)
      {
         change.repository = repository;
      }
      return change;
   }

   private static Change parse(String line)
   {
      String[] t = line.split(";", -1);
      try
      {
         if (CREATE.equals(t[0]))
         {
            return create(t[2].substring(3), id(t[3]));
         }
         if (DELETE.equals(t[0]))
         {
            return delete(id(t[2]));
         }
         if (SET.equals(t[0]))
         {
            Change change = set(id(t[2]), t[3], t[4], t[5]);
            change.modifier = t[1];
            change.key = t[6];
            change.transaction = t[7];
            return change;
         }
      }
      catch (RuntimeException e)
      {
         throw new PersistencyException("malformed change: " + line, e);
      }
      return null;
   }

   private static String id(String token)
   {
      if (!token.startsWith("i:"))
      {
         throw new IllegalArgumentException(token);
      }
      return token.substring(2);
   }

   public String getKind()
   {
      return kind;
   }

   public String getObjectId()
   {
      return objectId;
   }

   public String getClassName()
   {
      return className;
   }

   /**
    * Null for create and delete.
    */
   public Field getField()
   {
      return field;
   }

   public String getNewValue()
   {
      return newValue;
   }

   /**
    * Before the change is acknowledged: the object as it stands, a new one for a create.
    */
   public Object getAffectedObject()
   {
      if (affectedObject == null && !acknowledged && repository != null)
      {
         affectedObject = repository.resolve(this);
      }
      return affectedObject;
   }

   /**
    * Undoes this change in its repository and records the undoing change. A change that was never
    * acknowledged left the objects as they are, so only the undoing change is recorded, which sets
    * a field back to its value on the server.
    */
   public void rollback()
   {
      Change undo;
      if (CREATE.equals(kind))
      {
         undo = delete(objectId);
      }
      else if (DELETE.equals(kind))
      {
         undo = create(getAffectedObject().getClass().getName(), objectId);
         undo.affectedObject = affectedObject;
      }
      else
      {
         undo = set(objectId, field.getName(), acknowledged ? oldValue : repository.currentValue(this), newValue);
         undo.key = key;
      }
      if (acknowledged)
      {
         repository.acknowledgeUpdate(undo);
      }
      else
      {
         repository.record(undo);
      }
   }

   @Override
   public String toString()
   {
      if (CREATE.equals(kind))
      {
         return "c1;;v::" + className + ";i:" + objectId + ";-;-;";
      }
      if (DELETE.equals(kind))
      {
         return "c2;;i:" + objectId + ";-;-;-;-;-;";
      }
      return "c3;" + modifier + ";i:" + objectId + ";" + field.getName() + ";" + newValue + ";" + oldValue + ";"
            + key + ";" + transaction + ";";
   }

   /**
    * The escapes of the change text, so that a value holds no line break and no separator.
    */
   public static String escape(String value)
   {
      return value.replace("\\", "\\/").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
            .replace(";", "\\s");
   }

   public static String unescape(String value)
   {
      return value.replace("\\n", "\n").replace("\\r", "\r").replace("\\t", "\t").replace("\\s", ";")
            .replace("\\/", "\\");
   }
}
