/*
 * Polls the server for changes to one repository. Each run asks for changes starting at the root's
 * lastRetrievedChangeNumber and applies a non-null reply through the root. It then runs an
 * optional success or failure action. While auto-load is on, every reply, success or failure,
 * schedules the next poll 10 ms later, so polling goes on until the flag is cleared.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import fujaba.web.runtime.client.FAction;

public class DataLoadTimer extends Timer
{
   public String repositoryName="";
   public DataLoadTimer(String repository)
   {
      this.repositoryName = repository;
   }
   @Override
   public void run()
   {
      run(null, null);
   }
   
   /**
    * Runs the given action's success and failure transitions, not the action itself; currentAction
    * must not be null.
    */
   public void run(FAction currentAction)
   {
      run(currentAction.getToSuccess(),  currentAction.getToFailure());
   }
   
   public void run(final FAction successAction, final FAction failureAction)
   {
      // Captured before the request so the reply can be compared with the value at request time.
      final int requested = CoobraRoot.getInstance(repositoryName).lastRetrievedChangeNumber;
      CoobraService.Util.getDefault().retrieveChange(requested, repositoryName, new AsyncCallback<String>()
      {

         @Override
         public void onFailure(Throwable caught)
         {
            if(failureAction != null)
            {
               // The failure action gets the Throwable as its result value; the success action
               // below gets the reply string.
               failureAction.setResultValue(caught);
               failureAction.doAction();
            }
            if(CoobraRoot.getInstance(repositoryName).isAutoLoadData())
            {
               CoobraRoot.getInstance(repositoryName).getDataLoadTimer().schedule(10);
            }
         }

         @Override
         public void onSuccess(String result)
         {
            // A batch that another poll has applied meanwhile is not applied again.
            if(result != null && requested == CoobraRoot.getInstance(repositoryName).lastRetrievedChangeNumber)
            {
               System.out.println("Client " + CoobraRoot.getSessionId() + " got: " + result);
               CoobraRoot.getInstance(repositoryName).applyChanges(result);
            }
            if(successAction != null)
            {
               successAction.setResultValue(result);
               successAction.doAction();
            }
            if(CoobraRoot.getInstance(repositoryName).isAutoLoadData())
            {
                  CoobraRoot.getInstance(repositoryName).getDataLoadTimer().schedule(10);
            }
         }
      });
   }
   
   /**
    * Cancels only a pending schedule. A request already sent still reschedules in its callback if
    * auto-load is on.
    */
   public void stop()
   {
      this.cancel();
   }
}
