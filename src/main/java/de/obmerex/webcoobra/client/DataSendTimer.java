/*
 * Flushes CoobraRoot's send buffer on a timer that setEnableSendBuffer starts. While buffering is
 * on, each run reschedules itself one timeout ahead. If the buffer holds text, it also calls
 * sendChangeToServer with an empty change and a new callback. That callback counts consecutive
 * failures and cancels the timer at the tenth; otherwise it reschedules with a delay that grows
 * per failure. An optional extended callback hears each result after this handling.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.Date;

public class DataSendTimer extends Timer
{
   /**
    * Optional; when set, it receives each outcome after the timer has rescheduled or stopped.
    */
   private AsyncCallback extendedAsyncCallback=null;
   public void setExtendedAsyncCallback(AsyncCallback eac)
   {
      this.extendedAsyncCallback=eac;
   }

   String repositoryName;
   public DataSendTimer(String repository)
   {
      this.repositoryName = repository;
   }
   public void stop()
   {
      this.cancel();
   }

   /**
    * Consecutive failures across runs; a success resets it to 0.
    */
   private int failConter=0;
   @Override
   public void run()
   {
      // Start of this run, so time spent waiting for the reply is subtracted from the next delay.
      final long start = (new Date()).getTime();
      if(CoobraRoot.getInstance(repositoryName).isEnableSendBuffer())
      {
         // The callback below is answered only by a commit that goes out, so the timer keeps
         // ticking here and sends only what is buffered.
         schedule(CoobraRoot.getInstance(repositoryName).getSendBufferTimeout());
         if(CoobraRoot.getInstance(repositoryName).getBuffer().equals(""))
         {
            return;
         }
         CoobraRoot.getInstance(repositoryName).sendChangeToServer("", repositoryName, new AsyncCallback(){
             public void onFailure(Throwable caught) {
                 DataSendTimer.this.failConter++;
                 // After 10 consecutive failures the timer stops. A success resets the count.
                 if(DataSendTimer.this.failConter>=10)
                 {//give up
                     GWT.log("Send Failt", caught);
                     DataSendTimer.this.cancel();
                 }
                 else
                 {
                     GWT.log("Failt to send BufferdChanges to Server ( retry after "+DataSendTimer.this.failConter+" sec) ", caught);

                     //reschedule DataSend
                     if(CoobraRoot.getInstance(repositoryName).isEnableSendBuffer())
                     {
                         // Delay is the timeout minus the elapsed time, plus 500 ms per failure.
                         // With a 1000 ms timeout, a 300 ms reply and a third failure: 1000 - 300
                         // + 1500 = 2200 ms. Values of 0 or below become 1 ms. GWT's schedule
                         // replaces the one set at the start of run.
                         long timeout = start-(new Date()).getTime()+CoobraRoot.getInstance(repositoryName).getSendBufferTimeout()+500*failConter;
                         CoobraRoot.getInstance(repositoryName).getDataSendTimer().schedule( timeout>0?(int)(timeout):1);
                     }

                 }
                 if(DataSendTimer.this.extendedAsyncCallback!=null)
                 {
                     DataSendTimer.this.extendedAsyncCallback.onFailure(caught);
                 }
            }

             public void onSuccess(Object result) {
                 DataSendTimer.this.failConter=0;
                 //reschedule DataSend
                 if(CoobraRoot.getInstance(repositoryName).isEnableSendBuffer())
                 {
                     // On success the delay is the timeout minus the elapsed time, e.g. 1000 - 300
                     // = 700 ms, so the next run starts about one timeout after this one began.
                     long timeout = start-(new Date()).getTime()+CoobraRoot.getInstance(repositoryName).getSendBufferTimeout();
                     CoobraRoot.getInstance(repositoryName).getDataSendTimer().schedule( timeout>0?(int)(timeout):1);
                 }
                 if(DataSendTimer.this.extendedAsyncCallback!=null)
                 {
                     DataSendTimer.this.extendedAsyncCallback.onSuccess(result);
                 }
            }
       });
     }
   }
}
