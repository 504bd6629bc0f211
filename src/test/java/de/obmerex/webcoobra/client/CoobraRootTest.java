/*
 * Unit tests run on the JVM for CoobraRoot's change handling. setUp sets the static client flag
 * and session id s, and takes a fresh root under a random name so tests share no buffer. It keeps
 * the send buffer on with the largest timeout, so changes pile up in the buffer where the tests
 * read them. tearDown resets the two static values setUp changed.
 */
package de.obmerex.webcoobra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.obmerex.webcoobra.example.client.Note;

import fujaba.web.runtime.client.ChangesAppliedListener;
import fujaba.web.runtime.client.FAction;
import fujaba.web.runtime.client.LineAppliedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The client's change handling on the JVM: nothing is sent, the send window stays open.
 */
public class CoobraRootTest {
   static final String NOTE = Note.class.getName();

   CoobraRoot root;

   @Before
   public void setUp() {
      CoobraRoot.setClient(true);
      CoobraRoot.setSessionId("s");
      root = CoobraRoot.getInstance(UUID.randomUUID().toString());
      root.enableSendBuffer = true;
      root.setSendBufferTimeout(Integer.MAX_VALUE);
   }

   @After
   public void tearDown() {
      CoobraRoot.setClient(false);
      CoobraRoot.setSessionId(null);
   }

   @Test
   public void sharedObjectsBecomeBufferedChangeLines() {
      Note note = new Note();
      // Sharing the same note twice yields one creation line; the expected id s#1 matches the
      // session id s set in setUp.
      root.addToSharedObjects(note);
      root.addToSharedObjects(note);
      note.setText("a;b");
      root.removeFromSharedObjects(note);
      // The text a;b appears encoded as a\sb, and the lines keep call order: creation, text
      // change, removal.
      assertEquals("c1;;v::" + NOTE + ";i:s#1;-;-;\n" + "c3;;i:s#1;text;v:java.lang.String:a\\sb;-;-;-;\n"
            + "c2;;i:s#1;-;-;-;-;-;\n", root.getBuffer());
   }

   @Test
   @SuppressWarnings("unchecked")
   public void aFailedCommitPutsItsLinesBeforeNewerOnes() throws Exception {
      final List<String> retried = new ArrayList<String>();
      // retry records the buffer it sees on failure and queues itself again through
      // sendChangeToServer.
      AsyncCallback<String> retry = new AsyncCallback<String>() {
         public void onFailure(Throwable caught) {
            // a retry, as the commit action makes it
            retried.add(root.getBuffer());
            root.sendChangeToServer("", root.getRepositoryName(), this);
         }

         public void onSuccess(String result) {
         }
      };
      // retry is queued as a pending callback before any commit exists.
      root.sendChangeToServer("", root.getRepositoryName(), retry);
      // The pending-callback list is private, so it is read by reflection to see what the commit
      // takes over.
      Field field = CoobraRoot.class.getDeclaredField("callbackBuffer");
      field.setAccessible(true);
      ArrayList<AsyncCallback> pending = (ArrayList<AsyncCallback>) field.get(root);
      // Creating a CommitCallback for the in-flight text A takes over the pending callbacks and
      // leaves the list empty.
      CoobraRoot.CommitCallback commit = root.new CommitCallback(root.getRepositoryName(), "A\n", pending);
      assertTrue(pending.isEmpty());
      // A change made while the commit is in flight lands in the buffer on its own.
      root.addToSharedObjects(new Note());
      String newer = root.getBuffer();
      // queued again while the commit is under way
      root.sendChangeToServer("", root.getRepositoryName(), retry);
      // On failure A is put back ahead of the newer lines, and retry sees A followed by them.
      // retry ends up pending only once, although it was queued again during the commit and again
      // from its own onFailure.
      commit.onFailure(new RuntimeException());
      assertEquals("A\n" + newer, root.getBuffer());
      assertEquals("the retry finds the changes back", "A\n" + newer, retried.get(0));
      assertEquals(1, Collections.frequency(pending, retry));
   }

   @Test
   public void remoteLinesAreAppliedSharedAndReported() {
      // The creator lets c1 lines naming Note be built; it is removed in finally so later tests
      // don't get its notes.
      Note.Creator creator = new Note.Creator();
      ModelRoot.addEventListener(creator);
      final List<String> lines = new ArrayList<String>();
      final int[] batches = { 0 };
      root.addToListener((LineAppliedListener) lines::add);
      root.addToListener((ChangesAppliedListener) () -> batches[0]++);
      try {
         // Both lines of one call are each reported to line listeners, the batch once to change
         // listeners, and applied lines don't go back into the buffer.
         root.applyChanges("c1;;v::" + NOTE + ";i:r#1;-;-;\nc3;;i:r#1;text;v:java.lang.String:x\\sy;-;-;-;\n");
         Note note = (Note) root.getDAL().getObjectById("r#1");
         assertEquals("x;y", note.getText());
         assertEquals(2, lines.size());
         assertEquals(1, batches[0]);
         assertEquals(1, root.lastRetrievedChangeNumber);
         assertEquals("", root.getBuffer());

         // A local edit of a remotely created note is buffered like any other, under the remote id
         // r#1.
         note.setText("z");
         assertTrue(root.getBuffer().startsWith("c3;;i:r#1;text;v:java.lang.String:z;"));
         // A remote removal drops the object from the DAL and from the shared objects.
         root.applyChanges("c2;;i:r#1;-;-;-;-;-;\n");
         assertNull(root.getDAL().getObjectById("r#1"));
         assertFalse(root.iteratorOfSharedObjects().hasNext());
      } finally {
         ModelRoot.removeEventListener(creator);
      }
   }

   @Test
   public void theCommitActionRetriesTenTimesThenFails() {
      CoobraDataCommitAction action = new CoobraDataCommitAction("R");
      final int[] retries = { 0 };
      final List<Object> failed = new ArrayList<Object>();
      // Each success of repeatSend counts a retry. Ten calls retry, and the eleventh runs the
      // failure action once instead of retrying.
      action.repeatSend.setToSuccess(new FAction() {
         public void doAction() {
            retries[0]++;
         }
      });
      action.setToFailure(new FAction() {
         public void doAction() {
            failed.add(resultValue);
         }
      });
      for (int i = 0; i < 10; i++) {
         action.repeatSend.doAction();
      }
      assertTrue(failed.isEmpty());
      action.repeatSend.doAction();
      assertEquals(10, retries[0]);
      assertEquals(1, failed.size());
   }
}
