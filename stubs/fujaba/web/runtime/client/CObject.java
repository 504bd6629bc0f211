package fujaba.web.runtime.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.io.Serializable;

/**
 * Stand-in for fujaba.web.runtime: base class of model objects. Its listeners and commit callback
 * are not serialised.
 */
public abstract class CObject implements ICObject, Serializable
{
   private static final long serialVersionUID = 1L;

   private transient PropertyChangeSupport listeners;

   private transient AsyncCallback commitCallback;

   public PropertyChangeSupport getPropertyChangeSupport()
   {
      if (listeners == null)
      {
         listeners = new PropertyChangeSupport(this);
      }
      return listeners;
   }

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      getPropertyChangeSupport().addPropertyChangeListener(listener);
   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      getPropertyChangeSupport().removePropertyChangeListener(listener);
   }

   public void addPropertyChangeListener(String property, PropertyChangeListener listener)
   {
      getPropertyChangeSupport().addPropertyChangeListener(property, listener);
   }

   public void removePropertyChangeListener(String property, PropertyChangeListener listener)
   {
      getPropertyChangeSupport().removePropertyChangeListener(property, listener);
   }

   /**
    * Never null: without a callback of its own the object answers commits with one that does
    * nothing.
    */
   public AsyncCallback getCommitCallback()
   {
      if (commitCallback == null)
      {
         commitCallback = new AsyncCallback<Object>()
         {
            public void onFailure(Throwable caught)
            {
            }

            public void onSuccess(Object result)
            {
            }
         };
      }
      return commitCallback;
   }
}
