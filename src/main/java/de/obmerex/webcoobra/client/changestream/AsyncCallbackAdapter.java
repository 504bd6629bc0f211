package de.obmerex.webcoobra.client.changestream;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * This class just delegates to its delegate AsyncCallback. Its purpose is to
 * limit the type for the AsyncCallback to <Object>
 */
class AsyncCallbackAdapter implements AsyncCallback<Object> {
   /**
    * The delegate callback.
    */
   private AsyncCallback delegate;

   /**
    * Constructor for regular use.
    * 
    * @param asyncCallback
    *           the callback to delegate to
    */
   AsyncCallbackAdapter(AsyncCallback asyncCallback) {
      // Both callbacks are forwarded unchanged, so this delegate has to be present for either call
      // to work.
      this.delegate = asyncCallback;
   }

   /**
    * {@inheritDoc}
    */
   public void onFailure(Throwable throwable) {
      this.delegate.onFailure(throwable);
   }

   /**
    * {@inheritDoc}
    */
   public void onSuccess(Object result) {
      this.delegate.onSuccess(result);
   }
}
