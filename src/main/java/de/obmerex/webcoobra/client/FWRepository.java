/*
 * Drives a client repository session as a chain of FAction steps. start builds the chain once and
 * runs the session-opening step. On success the opening step leads to the data-transfer step and
 * then to the initialized step, and either of the first two steps leads to the error step on
 * failure. The opening step derives a repository file name from the model root's class and opens a
 * remote session. The transfer step takes the session id, configures the shared CoobraRoot and
 * starts the data load timer. The model root must be set before start, because both steps read it.
 */
package de.obmerex.webcoobra.client;

import de.obmerex.features.ReferenceHandler.Adornment;
import de.obmerex.features.ReferenceHandler.ReferenceKind;
import de.obmerex.features.annotation.util.Property;

import fujaba.web.runtime.client.FAction;
import fujaba.web.runtime.client.JavaSDM;
import fujaba.web.runtime.client.JavaSDMException;

import java.util.ArrayList;

public class FWRepository {
   /**
    * Filled in by OpenSession along with coobraRoot and dataLoadTimer, so InitDataTransfer relies
    * on OpenSession having run first.
    */
   private CoobraServiceAsync coobraService;
   private DataLoadTimer dataLoadTimer;
   private CoobraRoot coobraRoot;

   public FWRepository() {
   }

   // <interface Storage>

   public void removeAllFrom(String attrName) {
   }

   public ArrayList arrayListOfAttrNames() {
      ArrayList vec = new ArrayList();
      return vec;
   }

   /**
    * Only the name "modelRoot" is handled, and its value must be an FWModel or the cast fails; any
    * other name is ignored.
    */
   public void set(String attrname, Object value) {
      if ("modelRoot".equals(attrname)) {
         this.setModelRoot((FWModel) value);
      }
   }

   /**
    * Mirrors set: only "modelRoot" is readable, and every other name yields null.
    */
   public Object get(String attrname) {
      if ("modelRoot".equals(attrname)) {
         return this.getModelRoot();
      } else {
         return null;
      }
   }
   // </interface Storage>

   // <start>
   public void start() {
      this.initStateChart();
      this.openSession.doAction();
   }

   public void start(FAction parentAction) {
      this.initStateChart();
      this.openSession.setToParent(parentAction);
      this.openSession.doAction();
   }
   // </start>

   // <init>
   public void initStateChart() {
      // The chain is built only once, so later start calls reuse the same four actions.
      if (this.openSession != null) {
         return;
      }
      this.errorState = new ErrorState();
      this.initDataTransfer = new InitDataTransfer();
      this.openSession = new OpenSession();
      this.sessionInitialized = new SessionInitialized();

      // Success leads from open to transfer to initialized; failure of the open or transfer step
      // leads to the error state.
      this.openSession.setToSuccess(this.initDataTransfer);
      this.openSession.setToFailure(this.errorState);
      this.initDataTransfer.setToFailure(this.errorState);
      this.initDataTransfer.setToSuccess(this.sessionInitialized);
   }
   // </init>

   // <embedded classes>
   public class ErrorState extends FAction {
      public void doAction() {
         boolean fujaba__Success = false;
      }
   }

   public class InitDataTransfer extends FAction {
      public void doAction() {
         boolean fujaba__Success = false;
         try {
            fujaba__Success = false;
            // A missing model root ends the step through the caught JavaSDMException, before
            // CoobraRoot is changed.
            JavaSDM.ensure(FWRepository.this.modelRoot != null);
            FWRepository.this.coobraRoot.setAutoLoadData(true);
            FWRepository.this.coobraRoot.setSendBufferTimeout(500);

            FWRepository.this.coobraRoot.setEnableSendBuffer(true);
            // resultValue is read as the session id, so it must be a String or the cast fails.
            final String sessionId = (String) this.resultValue;
            FWRepository.this.modelRoot.registerModelRoot();
            CoobraRoot.setSessionId(sessionId);
            FWRepository.this.dataLoadTimer.run(this);
            fujaba__Success = true;
         } catch (JavaSDMException fujaba__InternalException) {
            fujaba__Success = false;
         }
      }
   }

   public class OpenSession extends FAction {
      public void doAction() {
         boolean fujaba__Success = false;
         try {
            fujaba__Success = false;
            FWRepository.this.coobraService = CoobraService.Util.getDefault();
            JavaSDM.ensure(FWRepository.this.coobraService != null);
            // Class.toString yields "class pkg.Name", and the text after the last dot is the
            // simple name, e.g. "class a.b.Shop" gives "Shop" and the file name "Shop.cdr".
            final String fullClassName = FWRepository.this.modelRoot.getClass().toString();
            final String className = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
            FWRepository.this.coobraRoot = CoobraRoot.getInstance(className + ".cdr");
            FWRepository.this.dataLoadTimer = FWRepository.this.coobraRoot.getDataLoadTimer();
            // The session is opened under the same file name given to CoobraRoot, with this step
            // passed as the callback object.
            FWRepository.this.coobraService.openSession("login", "password", className + ".cdr", this);
            fujaba__Success = true;
         } catch (JavaSDMException fujaba__InternalException) {
            fujaba__Success = false;
         }
      }
   }

   public class SessionInitialized extends FAction {
      public void doAction() {
         boolean fujaba__Success = false;
      }
   }
   // </embedded classes>

   // <attributes>

   // <property name="modelRoot">
   public static final String PROPERTY_MODEL_ROOT = "modelRoot";

   @Property(name = PROPERTY_MODEL_ROOT, kind = ReferenceKind.TO_ONE, adornment = Adornment.NONE)
   private FWModel modelRoot;

   @Property(name = PROPERTY_MODEL_ROOT)
   public boolean setModelRoot(FWModel value) {
      boolean changed = false;
      // Compares by reference, so setting the same instance again returns false, and only a
      // different reference, null included, reports a change.
      if (this.modelRoot != value) {
         FWModel oldValue = this.modelRoot;
         this.modelRoot = value;
         changed = true;
      }
      return changed;
   }

   @Property(name = PROPERTY_MODEL_ROOT)
   public FWRepository withModelRoot(FWModel value) {
      this.setModelRoot(value);
      return this;
   }

   public FWModel getModelRoot() {
      return this.modelRoot;
   }
   // </property>
   private ErrorState errorState;
   private InitDataTransfer initDataTransfer;
   private OpenSession openSession;
   private SessionInitialized sessionInitialized;
   // </attributes>

   // <destructor>
   public void removeYou() {
      // Detaches the model root; the step chain and session fields are left as they are.
      this.setModelRoot((FWModel) null);
   }
   // </destructor>

}
