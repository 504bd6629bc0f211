package de.obmerex.coobra.transactions;

/**
 * Stand-in for de.obmerex.coobra: one entry of a repository's change stream.
 */
public abstract class TransactionEntry
{
   private boolean autoResolving = true;

   public boolean isAutoResolving()
   {
      return autoResolving;
   }

   public void setAutoResolving(boolean autoResolving)
   {
      this.autoResolving = autoResolving;
   }
}
