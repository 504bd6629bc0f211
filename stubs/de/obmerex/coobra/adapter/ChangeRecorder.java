package de.obmerex.coobra.adapter;

/**
 * Stand-in for de.obmerex.coobra: records the changes of objects made outside the repository.
 */
public interface ChangeRecorder
{
   void registerNewObject(Object object);
}
