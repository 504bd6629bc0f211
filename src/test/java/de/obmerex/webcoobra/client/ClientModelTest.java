/*
 * Unit tests run on the JVM for client pieces: the model root's class and factory registry, the
 * in-memory id/object map, string and value coding in the change stream, delivery of change
 * messages down a channel tree, and session property events. Each test builds its own objects. The
 * ModelRoot registry is static, so the test that registers a model removes it again in finally.
 */
package de.obmerex.webcoobra.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.obmerex.webcoobra.client.changestream.StdChangeStream;
import de.obmerex.webcoobra.client.dal.LocalMemoryDatabase;
import de.obmerex.webcoobra.client.rights.CChangeMessage;
import de.obmerex.webcoobra.client.rights.CChannel;
import de.obmerex.webcoobra.client.rights.CSession;
import de.obmerex.webcoobra.example.client.Note;

import fujaba.web.runtime.client.PropertyChangeEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClientModelTest {

   @Test
   public void modelRootKeepsClassesAndFactories() {
      FWModel model = new FWModel();
      // Registering adds the model's class and makes it a listener that createObject asks; the
      // finally block removes it so later tests don't get FWModel objects from createObject.
      model.registerModelRoot();
      try {
         assertEquals(FWModel.class.getName(), ModelRoot.get().getCClass(FWModel.class.getName()).getName());
         assertNull(ModelRoot.get().getCClass("Unknown"));
         assertTrue(ModelRoot.createObject(FWModel.class.getName()).get(0) instanceof FWModel);
         // An unknown class name yields an empty list, not null.
         assertTrue(ModelRoot.createObject("Unknown").isEmpty());
      } finally {
         ModelRoot.removeEventListener(model);
      }
   }

   @Test
   public void localMemoryDatabaseMapsBothWays() {
      LocalMemoryDatabase dal = new LocalMemoryDatabase();
      Note note = new Note();
      // Lookups in both directions give null before add and again after del.
      assertNull(dal.getIdByObject(note));
      dal.add("a", note);
      assertSame(note, dal.getObjectById("a"));
      assertEquals("a", dal.getIdByObject(note));
      dal.del("a", note);
      assertNull(dal.getObjectById("a"));
      assertNull(dal.getIdByObject(note));
   }

   @Test
   public void changeTextCoding() {
      CoobraRoot root = new CoobraRoot("coding");
      StdChangeStream stream = new StdChangeStream(root, "coding");
      // The input holds a backslash, a semicolon, a newline, a return and a tab. In the expected
      // output a backslash becomes backslash-slash, a semicolon becomes backslash-s, and the three
      // control characters become backslash-n, -r and -t, so no semicolon or line break remains to
      // split a change line.
      String text = "a\\s;b\nc\rd\te\\";
      String encoded = stream.encodeString(text);
      assertEquals("a\\/s\\sb\\nc\\rd\\te\\/", encoded);
      assertEquals(text, stream.decodeString(encoded));
      Note note = new Note();
      root.getDAL().add("n#1", note);
      // A value encodes as "-" for null, as "i:" plus its DAL id for a registered object, and
      // otherwise as "v:" with the class name and value.
      assertEquals("-", stream.encodeValue(null));
      assertEquals("i:n#1", stream.encodeValue(note));
      assertEquals("v:java.lang.Integer:5", stream.encodeValue(5));
   }

   @Test
   public void aMessageReachesTheSessionsOnAChannelAndBelow() {
      CChannel root = new CChannel();
      CChannel child = new CChannel().withParent(root);
      CChannel grandchild = new CChannel().withParent(child);
      CSession top = new CSession();
      CSession bottom = new CSession();
      root.setCSession(top);
      grandchild.setCSession(bottom);

      // A message visiting the middle channel reaches only the session on the channel below it,
      // not the session on the root above.
      CChangeMessage first = new CChangeMessage();
      first.visitCChannel(child);
      assertEquals(1, first.sizeOfEmfanger());
      assertTrue(first.hasInEmfanger(bottom));

      CChangeMessage second = new CChangeMessage();
      // Visiting the root collects both sessions; the first message's count dropping to zero shows
      // a session taken as receiver leaves the earlier message.
      second.visitCChannel(root);
      assertEquals(2, second.sizeOfEmfanger());
      assertEquals(0, first.sizeOfEmfanger());
   }

   @Test
   public void sessionsFirePropertyEvents() {
      final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
      CSession session = new CSession();
      session.addPropertyChangeListener(events::add);
      // Setting the same id twice fires once, so together with the channel change two events
      // arrive, in call order.
      session.setSessionId("s");
      session.setSessionId("s");
      session.setListenTo(new CChannel());
      assertEquals(2, events.size());
      assertEquals(CSession.PROPERTY_SESSION_ID, events.get(0).getPropertyName());
      assertEquals(CSession.PROPERTY_LISTEN_TO, events.get(1).getPropertyName());
   }
}
