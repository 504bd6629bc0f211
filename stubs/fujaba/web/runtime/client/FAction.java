package fujaba.web.runtime.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * Stand-in for fujaba.web.runtime: one step of an action chart. An answer of a call it is the
 * callback of is stored as result value and leads to the success or failure step; a step without
 * such a target follows its parent's transition.
 */
public abstract class FAction implements AsyncCallback
{
   protected Object resultValue;

   private FAction toParent;
   private FAction toSuccess;
   private FAction toFailure;

   public abstract void doAction();

   public void setResultValue(Object resultValue)
   {
      this.resultValue = resultValue;
   }

   public void setToParent(FAction toParent)
   {
      this.toParent = toParent;
   }

   public void setToSuccess(FAction toSuccess)
   {
      this.toSuccess = toSuccess;
   }

   public void setToFailure(FAction toFailure)
   {
      this.toFailure = toFailure;
   }

   public FAction getToSuccess()
   {
      return toSuccess;
   }

   public FAction getToFailure()
   {
      return toFailure;
   }

   public void followSuccessTransition()
   {
      follow(toSuccess, true);
   }

   public void followFailureTransition()
   {
      follow(toFailure, false);
   }

   private void follow(FAction target, boolean success)
   {
      if (target != null)
      {
         target.setResultValue(resultValue);
         target.doAction();
      }
      else if (toParent != null)
      {
         toParent.setResultValue(resultValue);
         if (success)
         {
            toParent.followSuccessTransition();
         }
         else
         {
            toParent.followFailureTransition();
         }
      }
   }

   public void onSuccess(Object result)
   {
      setResultValue(result);
      followSuccessTransition();
   }

   public void onFailure(Throwable caught)
   {
      setResultValue(caught);
      followFailureTransition();
   }
}
