/*
 * Extends the object-creating listener with a hook for producing initial data.
 */
package de.obmerex.webcoobra.client;

public interface IModelRootWithCreator extends ModelRootEventListener {
   public abstract Object createInitialData();
}
