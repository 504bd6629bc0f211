package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: an object whose property changes can be listened to.
 */
public interface PropertyChangeClient
{
   void addPropertyChangeListener(PropertyChangeListener listener);

   void removePropertyChangeListener(PropertyChangeListener listener);

   void addPropertyChangeListener(String property, PropertyChangeListener listener);

   void removePropertyChangeListener(String property, PropertyChangeListener listener);

   PropertyChangeSupport getPropertyChangeSupport();
}
