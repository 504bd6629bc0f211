package fujaba.web.runtime.client;

/**
 * Stand-in for fujaba.web.runtime: receives property changes.
 */
public interface PropertyChangeListener
{
   void propertyChanged(PropertyChangeEvent event);
}
