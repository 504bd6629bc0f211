/*
 * Wires three FAction steps into a retrying commit chain. Running the action starts SendChanges,
 * which asks the repository's CoobraRoot to commit whatever is already buffered and passes itself
 * as the callback. Success moves the chain to ResetFails, which zeroes the shared noOfFails
 * counter. Failure moves it to RepeatSend, which counts the failure and sends again until the
 * limit is passed.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.user.client.rpc.ServiceDefTarget;

import fujaba.web.runtime.client.FAction;

public class CoobraDataCommitAction extends FAction
{
   private CoobraServiceAsync syncService = null;
   private CoobraRoot coobraRoot = null;
   String repositoryName;

   public CoobraDataCommitAction(String repository)
   {
      super();

      repositoryName = repository;

      // The transitions are set right after the steps exist: SendChanges goes to ResetFails on
      // success and to RepeatSend on failure, and RepeatSend's success leads back into
      // SendChanges, closing the retry loop.
      sendChanges = new SendChanges();
      sendChanges.setToParent(this);

      this.resetFails = new ResetFails();
      this.resetFails.setToParent(this);
      this.repeatSend = new RepeatSend();
      this.repeatSend.setToParent(this);

      sendChanges.setToSuccess(this.resetFails);
      sendChanges.setToFailure(this.repeatSend);
      this.repeatSend.setToSuccess(sendChanges);      
   }


   public class RepeatSend extends FAction
   {
      public RepeatSend()
      {
         super();
      }

      public void doAction()
      {
         noOfFails++;
         // The counter is shared by the whole chain and only ResetFails clears it. With no success
         // in between, the chain makes the first send plus 10 retries; the eleventh failure makes
         // the count 11 and takes the failure transition instead.
         if(noOfFails<=10)
         {
            followSuccessTransition();
         }
         else
         {
        	 followFailureTransition();
         }      
      }
   }

   public class ResetFails extends FAction
   {
      public ResetFails()
      {
         super();
      }

      public void doAction()
      {
         noOfFails=0;
         followSuccessTransition();
      }
   }

   @Override
   public void doAction()
   {
      this.sendChanges.doAction();
   }

   public int noOfFails;
   public ResetFails resetFails;
   public RepeatSend repeatSend;
   public class SendChanges extends FAction
   {
      public SendChanges()
      {
         super();
      }

      public void doAction()
      {
          // lazily set up the service endpoint
          if (syncService == null)
          {
             syncService = CoobraService.Util.getInstance();
             ServiceDefTarget endPoint = (ServiceDefTarget) syncService;
             endPoint.setServiceEntryPoint(CoobraService.Util.getServiceEntryPointURL());

          }
       
          if(coobraRoot==null)
          {
       	   coobraRoot = CoobraRoot.getInstance(repositoryName);
          }
       
         // The empty change adds nothing new, so only text already in the root's buffer goes out.
         // This step waits in the root's callback queue until a commit carrying the buffer
         // completes.
         coobraRoot.sendChangeToServer("", CoobraDataCommitAction.this.repositoryName, this);
      }      
   }
   public SendChanges sendChanges;

}
