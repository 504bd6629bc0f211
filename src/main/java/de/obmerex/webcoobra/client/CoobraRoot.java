/*
 * Per-repository client hub for shared model changes, one CoobraRoot per repository name. Each
 * root owns a single change stream: it encodes local object and property changes into a string
 * buffer and decodes change text from the server. sendChangeToServer appends to that buffer and
 * commits the whole buffer by RPC, either at once or, with send buffering on, once the timeout has
 * passed. Every caller's callback is queued until a commit actually goes out. DataSendTimer and
 * DataLoadTimer are created lazily, only on the client; they flush the buffer and poll for server
 * changes. Listeners hear when single lines or whole batches have been applied.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.obmerex.webcoobra.client.changestream.Decoder;
import de.obmerex.webcoobra.client.changestream.Encoder;
import de.obmerex.webcoobra.client.changestream.StdChangeStream;
import de.obmerex.webcoobra.client.dal.DatabaseAbstractionLayer;
import de.obmerex.webcoobra.client.dal.LocalMemoryDatabase;

import fujaba.web.runtime.client.ChangesAppliedListener;
import fujaba.web.runtime.client.FAction;
import fujaba.web.runtime.client.ICObject;
import fujaba.web.runtime.client.LineAppliedListener;
import fujaba.web.runtime.client.PropertyChangeEvent;
import fujaba.web.runtime.client.PropertyChangeListener;
import fujaba.web.runtime.client.PropertyChangeSupport;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class CoobraRoot extends SimpleCoobraRoot implements PropertyChangeListener
{
   /**
    * Fans one commit result out to every callback queued since the previous commit. The
    * constructor copies the root's shared pending list and then clears it, but keeps a reference
    * to that list so onFailure can put the callbacks back. The buffer field holds the exact text
    * that was sent.
    */
   class CommitCallback implements AsyncCallback<String>
   {
      ArrayList<AsyncCallback> callbackBuffer=new ArrayList();
      ArrayList<AsyncCallback> callbackBufferPointer;
      String repositoryName;
      String buffer;

      public CommitCallback(String repository, String buff, ArrayList<AsyncCallback> subCallbacks)
      {
         this.callbackBufferPointer = subCallbacks;
         this.repositoryName = repository;
         this.callbackBuffer.addAll(this.callbackBufferPointer);
         subCallbacks.clear();
         this.buffer = buff;
      }

      public void onFailure(Throwable caught)
      {
         // put the unsent changes back and keep the callbacks for the next attempt
         CoobraRoot coobraRoot = CoobraRoot.getInstance(repositoryName);
         // The unsent changes go in front of any newer ones buffered meanwhile, so order is kept:
         // old "A" plus pending "B" gives "AB". The callbacks return to the pending list and are
         // notified again when a later commit completes, each once. Both happen before the
         // callbacks hear of the failure, so a retry they start sends the changes and doesn't queue
         // itself twice.
         coobraRoot.setResoreBuffer(this.buffer);
         // Removing before adding puts each callback back at the end without duplicating one that
         // was queued again meanwhile: pending [X] with sent [A, X] becomes [] and then [A, X].
         this.callbackBufferPointer.removeAll(this.callbackBuffer);
         this.callbackBufferPointer.addAll(this.callbackBuffer);

         for(AsyncCallback<String> c:this.callbackBuffer)
         {
            c.onFailure(caught);
         }
      }

      public void onSuccess(String result)
      {
         // On success nothing is requeued, because the constructor has already emptied the pending
         // list.
         for(AsyncCallback<String> c:this.callbackBuffer)
         {
            c.onSuccess(result);
         }
      }
   }

   private String repositoryName = "CoObRARepository";
   private static final String DEFAULT_REPOSITORY = "DEFAULT_REPOSITORY";

   public String getRepositoryName()
   {
      return repositoryName;
   }

   public void openSession(String userName, String password, FAction action)
   {
      // The action is cast to a callback, so an action that doesn't implement
      // AsyncCallback<String> fails with a ClassCastException.
      CoobraService.Util.getDefault().openSession( userName, password, this.repositoryName, (AsyncCallback<String>)action);
   }

   public void closeSession(FAction action)
   {
      // Closes the session held in the static session id, which is shared by all roots.
      CoobraService.Util.getDefault().closeSession(getSessionId(), (AsyncCallback<Boolean>)action);
   }

   DataLoadTimer dataLoadTimer;

   /**
    * Off the GWT client this returns null. On the client the timer is made once per root and tied
    * to the root's repository name.
    */
   public DataLoadTimer getDataLoadTimer()
   {
      if(GWT.isClient())
      {
         if(this.dataLoadTimer==null)
         {
            this.dataLoadTimer = new DataLoadTimer(this.getRepositoryName());
         }

         return this.dataLoadTimer ;
      }
      else
      {
         return null;
      }
   }
   
   
   DataSendTimer dataSendTimer;

   public DataSendTimer getDataSendTimer()
   {
      if(GWT.isClient())
      {
         if(this.dataSendTimer==null)
         {
            this.dataSendTimer = new DataSendTimer(this.getRepositoryName());
         }

         return this.dataSendTimer ;
      }
      else
      {
         return null;
      }
   }
   

   Decoder dec;
   Encoder enc;

   public boolean ignoreChangeEvents = false;

   /**
    * Static registry keyed by repository name and shared by every caller of getInstance and
    * setInstance.
    */
   protected static HashMap<String, CoobraRoot> instances = new HashMap<String, CoobraRoot>();

   static boolean isClient = false;

   public static void setClient(boolean value) {
       isClient = value;
   }

   /**
    * setClient(true) lets code outside a GWT client still have roots created by getInstance.
    */
   private static boolean isClient()
   {
       return GWT.isClient() || isClient;
   }

   /**
    * Creates a root only when isClient() holds; the same applies when the stored value for the
    * name is null. Otherwise it returns what setInstance stored, or null if nothing was stored.
    */
   public static CoobraRoot getInstance(String repository)
   {
      if(isClient() && (instances.containsKey(repository) == false || instances.get(repository)==null))
      {
         CoobraRoot r = new CoobraRoot(repository);
         instances.put(repository, r);
      }
    
      return instances.get(repository);
   }
   
   
   public static void setInstance(String repotitory, CoobraRoot object)
   {
      instances.put(repotitory, object);
   }

   /**
    * One StdChangeStream serves as both decoder and encoder, so incoming and outgoing changes go
    * through the same object. Every new root starts with an in-memory database layer.
    */
   protected CoobraRoot(String repositoryName)
   {
      this.repositoryName = repositoryName;
      StdChangeStream cs = new StdChangeStream(this, repositoryName);
      this.dec = cs;
      this.enc = cs;
      
      setDAL(new LocalMemoryDatabase());
   }

   private DatabaseAbstractionLayer dbAbstractionLayer;

   public DatabaseAbstractionLayer getDAL()
   {
      return dbAbstractionLayer;
   }

   public void setDAL(DatabaseAbstractionLayer dal)
   {
      this.dbAbstractionLayer = dal;
   }

   protected final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      getPropertyChangeSupport().addPropertyChangeListener(listener);

   }

   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      getPropertyChangeSupport().removePropertyChangeListener(listener);
   }

   public void addPropertyChangeListener(String property,PropertyChangeListener listener)
   {
      getPropertyChangeSupport().addPropertyChangeListener(property,listener);
   }

   public void removePropertyChangeListener(String property,PropertyChangeListener listener)

   {
      getPropertyChangeSupport().removePropertyChangeListener(property,listener);

   }

   public PropertyChangeSupport getPropertyChangeSupport()
   {
      return this.listeners;
   }


   /**
    * Static, so every repository's root shares one session id.
    */
   private static String sessionId=null;

   public static String getSessionId()
   {
      return sessionId;
   }

   public static void setSessionId(String newId)
   {
      sessionId = newId;
   }

   /**
    * Starts at 1. The getter does not advance the number, so callers must call
    * incrementNextObjectNo after using it.
    */
   private int nextObjectNo=1;
   public int getNextObjectNo()
   {
      return this.nextObjectNo;
   }

   public void incrementNextObjectNo()
   {
      this.nextObjectNo++;
   }

   /**
    * DataLoadTimer requests changes from this number and checks that it is unchanged before
    * applying a reply.
    */
   public int lastRetrievedChangeNumber = 0;

   /**
    * Insertion ordered and free of duplicates, so iteration follows the order in which objects
    * were shared.
    */
   private LinkedHashSet<ICObject> sharedObjects = new LinkedHashSet<ICObject>();

   @Deprecated
   public Iterator<ICObject> iteratorOfICObjects() {
       return sharedObjects.iterator();
   }

   public Iterator<ICObject> iteratorOfSharedObjects() {
       return sharedObjects.iterator();
   }

   /**
    * An object that isn't an ICObject is only reported on standard error and is never added.
    */
   public void addToSharedObjects(Object newObject)
   {
      if(newObject instanceof ICObject)
      {
         addToSharedObjects((ICObject) newObject);
      }
      else
      {
         System.err.println(newObject + " is not instance of ICObject");
      }
   }

   public void addToSharedObjects(ICObject newObject)
   {
      if(newObject!=null)
      {
         // add returns false for an object already present, so the encoder records a new object
         // only once. Null is ignored.
         if(this.sharedObjects.add(newObject))
         {
            this.enc.newObject(newObject);
         }
      }
   }

   private ArrayList<AsyncCallback> callbackBuffer = new ArrayList<AsyncCallback>();
   private long lastSendChangeToServer=0;
   private String buffer="";

   public String getBuffer()
   {
      return buffer;
   }

   public void setResoreBuffer(String oldBuff)
   {
      this.buffer=oldBuff+this.buffer;
   }

   /**
    * Starts at 1 and advances only after a non-empty commit is issued. After a failure, the
    * restored buffer goes out under the next number.
    */
   private long sendChangeNumber=1; // used outside the server only
   public void sendChangeToServer(String ctrChange, String repoName, AsyncCallback callback)
   {
      //only ClientSide communication with the Server
      if(this.getClass().getName().contains("ServerSide"))
      {
         return;
      }

      // The callback is queued even when nothing is sent now, and only once. The next commit that
      // actually goes out answers it.
      if(callbackBuffer.contains(callback) == false)
      {
         callbackBuffer.add(callback);
      }
      Date date = new Date();
      long now = date.getTime();

      // The first call only starts the clock. With buffering on and a 1000 ms timeout, a first
      // change is held until a call more than 1000 ms later, or until the send timer runs.
      if(lastSendChangeToServer == 0) {
         lastSendChangeToServer = now;
      }

      // add new change to buffer
      this.buffer+= ctrChange;

      // With buffering off, every call sends. With it on, a call sends only when more than
      // sendBufferTimeout ms have passed since the last send. For example, if the last send was at
      // 5000, a call at 5800 only appends, while a call at 6001 commits. The clock resets here
      // even when the buffer turns out to be empty.
      if(isEnableSendBuffer()==false || now-lastSendChangeToServer>sendBufferTimeout)
      {
         // send buffer to commit changes on server
         lastSendChangeToServer=now;

         // With an empty buffer no RPC is made, and the queued callbacks keep waiting.
         if(this.buffer.equals("")==false){
            System.out.println("Client " + sessionId + " sent: " + this.buffer);
            // CommitCallback takes and clears the pending callbacks, so callbacks queued after
            // this point wait for the next commit. Clearing the buffer right after sending means
            // later changes start a fresh batch.
            CoobraService.Util.getDefault().commitChange(this.buffer, this.sendChangeNumber, repoName, new CommitCallback(this.getRepositoryName(), this.buffer, callbackBuffer));
            this.sendChangeNumber++;
            this.buffer="";
         }



      }
   }

   public void removeFromSharedObjects(ICObject oldObject)
   {
      if(this.sharedObjects.remove(oldObject))
      {
         this.enc.remObject(oldObject);
      }
   }

   private boolean applyingChanges=false;

   public void setApplyingChanges(Boolean val)
   {
      this.applyingChanges=val;
   }

   public boolean isApplyingChanges()
   {
      return applyingChanges;
   }

   private List<ChangesAppliedListener> changesAppliedListeners;

   /**
    * The list is created on first use and a listener already present is not added again. A second
    * overload does the same for line listeners.
    */
   public void addToListener(ChangesAppliedListener listener)
   {
      if(this.changesAppliedListeners == null)
      {
         this.changesAppliedListeners = new ArrayList<ChangesAppliedListener>();
      }

      if(this.changesAppliedListeners.contains(listener) == false)
      {
         this.changesAppliedListeners.add(listener);
      }
   }

   public void removeListener(ChangesAppliedListener listener)
   {
      if(this.changesAppliedListeners != null)
      {
         this.changesAppliedListeners.remove(listener);
      }
   }

   /**
    * Notifies listeners in the order they registered; nothing happens if none were ever added.
    */
   public void changesApplied()
   {
      if(this.changesAppliedListeners != null)
      {
         for(ChangesAppliedListener l: this.changesAppliedListeners)
         {
            l.changesApplied();
         }
      }
   }

   private List<LineAppliedListener> lineAppliedListeners;

   public void addToListener(LineAppliedListener listener)
   {
      if(this.lineAppliedListeners == null)
      {
         this.lineAppliedListeners = new ArrayList<LineAppliedListener>();
      }

      if(this.lineAppliedListeners.contains(listener) == false)
      {
         this.lineAppliedListeners.add(listener);
      }
   }

   public void removeListener(LineAppliedListener listener)
   {
      if(this.lineAppliedListeners != null)
      {
         this.lineAppliedListeners.remove(listener);
      }
   }

   /**
    * Hands each applied line to every line listener in registration order.
    */
   public void lineApplied(String line)
   {
      if(this.lineAppliedListeners != null)
      {
         for(LineAppliedListener l: this.lineAppliedListeners)
         {
            l.lineApplied(line);
         }
      }
   }
   AsyncCallback commitCallback;
   public AsyncCallback getCommitCallback()
   {
      return this.commitCallback;
   }
   public void setCommitCallback(AsyncCallback commitCallback)
   {
      this.commitCallback = commitCallback;

   }

   public void set(String attrName, Object object)
   {

   }

    /**
     * In milliseconds. It is both the age a buffer must exceed before sendChangeToServer commits
     * it and the period of DataSendTimer.
     */
    private int sendBufferTimeout = 1000;

    public void setSendBufferTimeout(int bufferTimeout)
    {
        this.sendBufferTimeout=bufferTimeout;
    }

    public int getSendBufferTimeout()
    {
        return sendBufferTimeout;
    }

   protected boolean autoLoadData = false;

   /**
    * Turning the flag on starts one poll at once, and DataLoadTimer reschedules itself after each
    * reply while the flag stays set. Turning it off cancels nothing; polling ends after the reply
    * that is already pending.
    */
   public void setAutoLoadData(boolean auto)
   {
      this.autoLoadData=auto;
      if(auto)
      {
         this.getDataLoadTimer().run();
      }
   }
   
   public void loadData()
   {
      this.getDataLoadTimer().run();
   }

   public boolean isAutoLoadData()
   {
      return this.autoLoadData;
   }

   protected boolean enableSendBuffer=false;

   /**
    * The timer is scheduled before the flag is set. Passing false cancels nothing: at its next run
    * the timer sees the flag off and stops rescheduling.
    */
   public void setEnableSendBuffer(boolean sendBuffer)
   {
      if(sendBuffer)
         this.getDataSendTimer().schedule(getSendBufferTimeout());

      this.enableSendBuffer=sendBuffer;
   }

   public boolean isEnableSendBuffer()
   {
      return this.enableSendBuffer;
   }   

   @Override
   public void propertyChanged(PropertyChangeEvent evt)
   {
      // Every property change reported to the root becomes an encoded change through the change
      // stream.
      this.enc.propertyChanged(evt);
   }

   public void applyChanges(String result)
   {
      // Hands change text from the server to the decoder of the same stream that encodes local
      // changes.
      this.dec.applyChanges(result);
   }
}
