/*
 * Server tests for objects shared on the server itself. The first test shares a CObject-based Doc
 * through the repository's server-side root. It shares a plain bean through a
 * SimpleServerSideCoobraRoot bound to the same repository, then checks that both appear in the
 * retrieved stream with server-made ids. The second test checks that GWTCodeClassHandler attaches
 * listeners to both kinds of object.
 */
package de.obmerex.webcoobra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import de.obmerex.features.ClassHandlerFactory;
import de.obmerex.features.FeatureAccessModule;
import de.obmerex.webcoobra.client.CoobraRoot;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ServerSideSharingTest {

	/**
	 * A java.beans bean, reached through the class handler.
	 */
	public static class Bean {
		/**
		 * Bean has no base class; its listener methods follow the java.beans pattern, and it fires
		 * its own name changes.
		 */
		private final PropertyChangeSupport support = new PropertyChangeSupport(this);
		private String name;

		public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
			support.addPropertyChangeListener(listener);
		}

		public void addPropertyChangeListener(String property, java.beans.PropertyChangeListener listener) {
			support.addPropertyChangeListener(property, listener);
		}

		public void setName(String value) {
			String old = name;
			name = value;
			support.firePropertyChange("name", old, value);
		}
	}

	@Test
	public void objectsSharedOnTheServerReachTheClients() {
		String repo = "S-" + UUID.randomUUID() + ".cdr";
		new File(repo).deleteOnExit();
		HttpServletRequest alice = TestService.request(UUID.randomUUID().toString());
		TestService service = new TestService();
		service.as(alice).openSessionAndCreateRepository("alice", "secret", repo, "", CoobraServiceImplTest.PROVIDER,
				"password", "name");
		ServerSideCoobraRoot root = (ServerSideCoobraRoot) CoobraRoot.getInstance(repo);
		Doc doc = new Doc();
		root.addToSharedObjects(doc);
		doc.setText("hi");
		// The second root is bound to the first root's repository, so both objects reach one
		// stream, the bean getting server#2 after the doc's server#1.
		SimpleServerSideCoobraRoot simple = new SimpleServerSideCoobraRoot();
		simple.setRepository(root.getRepository());
		Bean bean = new Bean();
		simple.addToSharedObjects(bean);
		bean.setName("b");

		// Lines follow call order, with each object's creation before its property change.
		assertEquals("c1;;v::" + Doc.class.getName() + ";i:server#1;-;-;\n"
				+ "c3;;i:server#1;text;v:java.lang.String:hi;-;-;-;\n"
				+ "c1;;v::" + Bean.class.getName() + ";i:server#2;-;-;\n"
				+ "c3;;i:server#2;name;v:java.lang.String:b;-;-;-;\n", service.as(alice).retrieveChange(0, repo));
	}

	@Test
	public void classHandlerPassesEventsToBeansListeners() throws Exception {
		FeatureAccessModule module = new FeatureAccessModule();
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		Doc doc = new Doc();
		GWTCodeClassHandler handler = new GWTCodeClassHandler(Doc.class.getName(), module, new ClassHandlerFactory());
		// The all-property listener gets the text change, while the owner listener hears nothing
		// because no owner is set; that gives one event, with the doc as source.
		handler.addPropertyChangeListener(doc, events::add);
		handler.addPropertyChangeListener(doc, "owner", events::add);
		doc.setText("x");
		assertEquals(1, events.size());
		assertSame(doc, events.get(0).getSource());
		assertEquals("x", events.get(0).getNewValue());

		Bean bean = new Bean();
		// A listener for name added through the handler receives the bean's event as the second
		// entry.
		new GWTCodeClassHandler(Bean.class.getName(), module, new ClassHandlerFactory())
				.addPropertyChangeListener(bean, "name", events::add);
		bean.setName("y");
		assertEquals("y", events.get(1).getNewValue());
	}
}
