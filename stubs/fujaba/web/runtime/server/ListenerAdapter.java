package fujaba.web.runtime.server;

import fujaba.web.runtime.client.PropertyChangeEvent;
import fujaba.web.runtime.client.PropertyChangeListener;

/**
 * Stand-in for fujaba.web.runtime: hands the events of a client object on to a java.beans
 * listener.
 */
public class ListenerAdapter implements PropertyChangeListener
{
   private final java.beans.PropertyChangeListener listener;

   public ListenerAdapter(java.beans.PropertyChangeListener listener)
   {
      this.listener = listener;
   }

   public void propertyChanged(PropertyChangeEvent event)
   {
      listener.propertyChange(new java.beans.PropertyChangeEvent(event.getSource(), event.getPropertyName(),
            event.getOldValue(), event.getNewValue()));
   }
}
