package de.obmerex.coobra.persistency;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.transactions.TransactionEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for de.obmerex.coobra: collects the entries sent to it and, on close, hands its target
 * only those that still matter: a field set that is set again later on the same object, and
 * everything of an object that is deleted later, are left out.
 */
public class CompactionModule extends PersistencyModule
{
   private final PersistencyModule target;

   private final boolean closeTarget;

   public CompactionModule(PersistencyModule target, boolean closeTarget)
   {
      this.target = target;
      this.closeTarget = closeTarget;
   }

   @Override
   public void open(boolean readOnly)
   {
      target.setRepository(repository);
      target.open(readOnly);
   }

   @Override
   public synchronized void close()
   {
      Map<String, Integer> lastDelete = new HashMap<String, Integer>();
      Map<String, Integer> lastSet = new HashMap<String, Integer>();
      for (int i = 0; i < entries.size(); i++)
      {
         Change change = (Change) entries.get(i);
         if (Change.DELETE.equals(change.getKind()))
         {
            lastDelete.put(change.getObjectId(), i);
         }
         else if (Change.SET.equals(change.getKind()))
         {
            lastSet.put(change.getObjectId() + ";" + change.getField().getName(), i);
         }
      }
      for (int i = 0; i < entries.size(); i++)
      {
         Change change = (Change) entries.get(i);
         Integer deleted = lastDelete.get(change.getObjectId());
         boolean overwritten = Change.SET.equals(change.getKind())
               && lastSet.get(change.getObjectId() + ";" + change.getField().getName()) > i;
         if ((deleted == null || deleted < i) && !overwritten)
         {
            target.send(change, null);
         }
      }
      if (closeTarget)
      {
         target.close();
      }
      else
      {
         target.flush();
      }
   }
}
