/*
 * Runs browser tests in GWT's harness against the servlet. Each test opens a session and creates
 * the repository through the service, then continues in callbacks. Asynchronous steps are chained
 * through Runnables: login runs the next step on success, await polls a condition every 100 ms,
 * and action wraps a Runnable as an FAction. Each test calls delayTestFinish first so the harness
 * waits, and it ends only through finishTest or a failure.
 */
package de.obmerex.webcoobra.client;

import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.obmerex.webcoobra.example.client.Note;

import fujaba.web.runtime.client.FAction;
import fujaba.web.runtime.client.LineAppliedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The client in a browser against the servlet, on the repository FWRepository opens.
 */
public class CoobraGwtTest extends GWTTestCase {
   static final String REPOSITORY = "FWModel.cdr";
   /**
    * The script yields an ExampleUser only when UUID equals "login", and null otherwise.
    */
   static final String PROVIDER = "\"login\".equals(UUID) ? new de.obmerex.webcoobra.example.ExampleUser() : null";

   interface Condition {
      boolean holds();
   }

   @Override
   public String getModuleName() {
      return "de.obmerex.webcoobra.WebCoobraTest";
   }

   /**
    * An RPC error fails the test; on success the session id must be non-null before next runs.
    */
   private void login(final Runnable next) {
      CoobraService.Util.getDefault().openSessionAndCreateRepository("login", "password", REPOSITORY, "", PROVIDER,
            "password", "login", new AsyncCallback<String>() {
               public void onFailure(Throwable caught) {
                  fail(caught.toString());
               }

               public void onSuccess(String sessionId) {
                  assertNotNull(sessionId);
                  next.run();
               }
            });
   }

   /**
    * The timer reschedules itself every 100 ms until the condition holds, then runs next once;
    * there is no bound, so only the delayTestFinish timeout ends a wait that never succeeds.
    */
   private static void await(final Condition condition, final Runnable next) {
      new Timer() {
         public void run() {
            if (condition.holds()) {
               next.run();
            } else {
               schedule(100);
            }
         }
      }.schedule(100);
   }

   private static FAction action(final Runnable body) {
      return new FAction() {
         public void doAction() {
            body.run();
         }
      };
   }

   public void testStartShareAndReceive() {
      delayTestFinish(60000);
      final CoobraRoot root = CoobraRoot.getInstance(REPOSITORY);
      final List<String> lines = new ArrayList<String>();
      // Every line the root reports as applied is collected; the test later looks here for the
      // lines of its own changes.
      root.addToListener((LineAppliedListener) lines::add);
      ModelRoot.addEventListener(new Note.Creator());
      login(() -> {
         new FWRepository().withModelRoot(new FWModel()).start();
         // Sharing waits until the root holds a session id.
         await(() -> CoobraRoot.getSessionId() != null, () -> {
            assertTrue(root.isAutoLoadData());
            assertTrue(root.isEnableSendBuffer());
            Note note = new Note();
            root.addToSharedObjects(note);
            note.setText("hi");
            final String id = root.getDAL().getIdByObject(note);
            root.removeFromSharedObjects(note);
            // The expected creation line names the Note class and the DAL id the note got when
            // shared.
            final String created = "c1;;v::" + Note.class.getName() + ";i:" + id + ";-;-;";
            // The removal line is produced last, so once it is seen the text line is checked, and
            // the creation line must occur no more than once.
            await(() -> lines.contains("c2;;i:" + id + ";-;-;-;-;-;"), () -> {
               assertTrue(lines.contains("c3;;i:" + id + ";text;v:java.lang.String:hi;-;-;-;"));
               // indexOf equal to lastIndexOf means zero or one occurrence: with one copy both are
               // the same index, and with none both are -1.
               assertEquals("each line is applied once", lines.indexOf(created), lines.lastIndexOf(created));
               finishTest();
            });
         });
      });
   }

   public void testCommitActionFlushesTheBuffer() {
      delayTestFinish(30000);
      login(() -> {
         final CoobraRoot root = CoobraRoot.getInstance(REPOSITORY);
         // With the send buffer on, the note's creation line waits in the buffer; the commit's
         // success action then checks that the buffer is empty.
         root.setEnableSendBuffer(true);
         root.addToSharedObjects(new Note());
         CoobraDataCommitAction commit = new CoobraDataCommitAction(REPOSITORY);
         commit.setToSuccess(action(() -> {
            assertEquals("", root.getBuffer());
            finishTest();
         }));
         commit.doAction();
      });
   }

   public void testOpenAndCloseSession() {
      delayTestFinish(30000);
      final CoobraRoot root = CoobraRoot.getInstance(REPOSITORY);
      // This runs after closeSession succeeds: the result must be TRUE, then a login with a wrong
      // password must give a null session id rather than an RPC failure.
      final FAction closed = new FAction() {
         public void doAction() {
            assertEquals(Boolean.TRUE, resultValue);
            assertNotNull(CoobraService.Util.open("login", "wrong", REPOSITORY, new AsyncCallback<String>() {
               public void onFailure(Throwable caught) {
                  fail(caught.toString());
               }

               public void onSuccess(String sessionId) {
                  assertNull(sessionId);
                  finishTest();
               }
            }));
         }
      };
      // This runs after openSession succeeds, then closes that session with closed as the next
      // step.
      final FAction opened = new FAction() {
         public void doAction() {
            assertNotNull(resultValue);
            FAction close = action(() -> {
            });
            close.setToSuccess(closed);
            root.closeSession(close);
         }
      };
      // The steps run in reverse of their declaration: login, open, opened, close, then closed.
      login(() -> {
         FAction open = action(() -> {
         });
         open.setToSuccess(opened);
         root.openSession("login", "password", open);
      });
   }
}
