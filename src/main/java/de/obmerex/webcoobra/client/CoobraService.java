/*
 * Synchronous GWT RPC interface for sessions, for committing and retrieving change text by number,
 * and for forwarding GET requests. Client code reaches it through its async counterpart,
 * CoobraServiceAsync. Util keeps one lazily created async proxy and points it at a fixed entry
 * point. Off the GWT client, every Util method yields null.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("de.obmerex.webcoobra.client.CoobraService")
public interface CoobraService extends RemoteService
{
   public String openSession(String userName, String password, String repositoryName) throws RuntimeException;
   public String openSessionAndCreateRepository(String login, String password, String repositoryName, String initChangeStream, String userProvider, String passwordField, String userUUIDField) throws RuntimeException;
   public Boolean init(ModelRootEventListener modelRootEventListener);

   /**
    * changeNo is the sender's running commit counter, which CoobraRoot starts at 1.
    */
   public String commitChange(String change, long changeNo, String repoName);
   /**
    * Clients pass their root's lastRetrievedChangeNumber as changeNo.
    */
   public String retrieveChange(long changeNo, String repoName);

   public String sendHttpRequest_GET(String url);

   public boolean closeSession(String sessionId);

   /**
    * Utility class for simplifying access to the instance of async service.
    */
   public static class Util
   {
      public static CoobraServiceAsync getDefault()
      {
         // The entry point is set again on each call, on the one shared proxy.
         CoobraServiceAsync instance = getInstance();
         if(instance != null)
         {
            ((ServiceDefTarget) instance).setServiceEntryPoint(CoobraService.Util.getServiceEntryPointURL());
         }
         return instance;
      }
      /**
       * Starts the login and returns at once; the result arrives through the callback. It returns
       * the proxy so more calls can follow, or null off the client.
       */
      public static CoobraServiceAsync open(String login, String password, String repositoryFileName, AsyncCallback<String> callback)
      {
         CoobraServiceAsync service = getDefault();
         if (service != null)
         {
            service.openSession(login, password, repositoryFileName, callback);
         }
         return service;
      }

      private static CoobraServiceAsync clientInstance = null;
      
      
      public static CoobraServiceAsync getInstance()
      {
         if(GWT.isClient())
         {
            if(clientInstance == null)
            {
               // GWT.create builds the async proxy once, and every later call reuses it.
               clientInstance = (CoobraServiceAsync) GWT.create(CoobraService.class);
            }
            return clientInstance;
         }
         else
         {
            return null;
         }
      }
      
      public static String getServiceEntryPointURL()
      {
         if(GWT.isClient())
         {
            // The same relative path given in @RemoteServiceRelativePath on the interface.
            return "de.obmerex.webcoobra.client.CoobraService";
         }
         else
         {
            return null;
         }
      }
   }
}
