package fujaba.web.runtime.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Stand-in for fujaba.web.runtime: a shareable model object.
 */
public interface ICObject extends PropertyChangeClient
{
   AsyncCallback getCommitCallback();

   void set(String attrName, Object value);
}
