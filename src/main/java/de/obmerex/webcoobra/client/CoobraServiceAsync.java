/*
 * Async form of CoobraService that GWT requires for client calls. Each method mirrors a
 * synchronous one, returns at once, and delivers the result or error to the given AsyncCallback,
 * with the boolean from closeSession boxed as Boolean.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>CoobraService</code>.
 */
public interface CoobraServiceAsync
{
   public void openSession(String userName, String password, String repositoryName, AsyncCallback<String> callback);
   public void init(ModelRootEventListener modelRootEventListener, AsyncCallback<Boolean> callback);
   /**
    * The reply reaches CoobraRoot's CommitCallback, which passes the same string to every callback
    * queued for that commit.
    */
   public void commitChange(String changes, long changeNo, String repoName, AsyncCallback<String> callback);
   public void retrieveChange(long changeNo, String repoName, AsyncCallback<String> callback);
   public void sendHttpRequest_GET(String url, AsyncCallback<String> callback);
   public void closeSession(String sessionId, AsyncCallback<Boolean> callback);
   public void openSessionAndCreateRepository(String login, String password, String repositoryName, String initChangeStream, String userProvider, String passwordField, String userUUIDField, AsyncCallback<String> callback);
}
