/*
 * Server tests that call the service implementation directly, with TestService requests standing
 * in for HTTP sessions. Each test gets a fresh repository file name, deleted afterwards, and a
 * request for the creating user. create opens a session and creates the repository with the
 * PROVIDER script. login opens a further session on it and gives null when refused. doc reads an
 * object back from the server-side root's identifier module, and file reads the repository file as
 * text, so tests can check both model state and what was written.
 */
package de.obmerex.webcoobra.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import de.obmerex.webcoobra.client.CoobraRoot;
import de.obmerex.webcoobra.client.FWModel;
import de.obmerex.webcoobra.client.ModelRoot;
import de.obmerex.webcoobra.server.rights.RightServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoobraServiceImplTest {
	/**
	 * The server evaluates this script with UUID set to the login name; only the one listed name
	 * yields a TestUser, with the listed password.
	 */
	public static final String PROVIDER = "\"alice\".equals(UUID) ? new de.obmerex.webcoobra.server.TestUser(\"alice\", \"secret\") : null";
	/**
	 * C1 creates Doc a#1, and C3 sets its text to hello.
	 */
	static final String C1 = "c1;;v::de.obmerex.webcoobra.server.Doc;i:a#1;-;-;\n";
	static final String C3 = "c3;;i:a#1;text;v:java.lang.String:hello;-;-;-;\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A random name means no run reuses a file or root instance; it is a relative path, so the
	 * file lands in the working directory.
	 */
	String repo = "X-" + UUID.randomUUID() + ".cdr";
	TestService service = new TestService();
	String aliceId = UUID.randomUUID().toString();
	HttpServletRequest alice = TestService.request(aliceId);

	@After
	public void tearDown() {
		new File(repo).delete();
	}

	String create(String init) {
		return service.as(alice).openSessionAndCreateRepository("alice", "secret", repo, init, PROVIDER,
				"password", "name");
	}

	HttpServletRequest login(String user, String password) {
		HttpServletRequest request = TestService.request(UUID.randomUUID().toString());
		// A refused open gives null, so tests can assert on refusal directly.
		return service.as(request).openSession(user, password, repo) == null ? null : request;
	}

	Doc doc(String id) {
		return (Doc) ((ServerSideCoobraRoot) CoobraRoot.getInstance(repo)).getRepository()
				.getIdentifierModule().getObject(id);
	}

	String file() throws Exception {
		return new String(Files.readAllBytes(new File(repo).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void createsTheRepositoryWithHeaderAndInitStream() throws Exception {
		String id = create(C1 + C3);
		// Session ids begin with the HTTP session id and an underscore.
		assertTrue(id, id.startsWith(aliceId + "_"));
		// The file begins with a header line and ends with the init stream unchanged.
		assertTrue(file().startsWith("h;WebCoObRA;"));
		assertTrue(file().endsWith(C1 + C3));
		assertEquals("hello", doc("a#1").getText());

		HttpServletRequest bob = TestService.request(UUID.randomUUID().toString());
		// Creating an existing repository again returns null even with a provider that accepts
		// that user, and the first provider stays in force.
		assertNull(service.as(bob).openSessionAndCreateRepository("bob", "pw", repo, "",
				"new de.obmerex.webcoobra.server.TestUser(UUID, \"pw\")", "password", "name"));
		assertNotNull(login("alice", "secret"));
		// A path into a temporary folder elsewhere is rejected with a RuntimeException, and no
		// file is created there.
		File outside = new File(tmp.getRoot(), "Y.cdr");
		try {
			service.as(alice).openSessionAndCreateRepository("alice", "secret", outside.getPath(), "", PROVIDER,
					"password", "name");
			fail();
		} catch (RuntimeException e) {
			assertFalse(outside.exists());
		}
	}

	@Test
	public void reopensAfterARestartFromTheHeader() throws Exception {
		create(C1 + C3);
		// Dropping the root instance and the RightServer's provider and password field stands for
		// a restart, so login must restore them from the repository.
		CoobraRoot.setInstance(repo, null);
		RightServer.get().setUserProvider(null);
		RightServer.get().setUserPasswortField(null);
		service = new TestService();

		assertNull(login("bob", "secret"));
		assertNull(login("alice", "wrong"));
		assertNotNull(login("alice", "secret"));
		assertEquals("hello", doc("a#1").getText());
		// Splitting on c1; and subtracting one counts creation lines: one c1 gives two pieces, a
		// count of 1, so reopening appended nothing.
		assertEquals(1, file().split("c1;").length - 1);
	}

	@Test
	public void commitsAreAppliedInTheOrderOfTheirNumbers() throws Exception {
		create(null);
		// Commit number 2 waits while number 1 is missing, so the doc does not exist yet; once
		// number 1 arrives both apply, and the file holds them in number order.
		service.as(alice).commitChange(C3, 2, repo);
		assertNull(doc("a#1"));
		service.as(alice).commitChange(C1, 1, repo);
		assertEquals("hello", doc("a#1").getText());
		assertTrue(file().endsWith(C1 + C3));
	}

	@Test
	public void withoutLoginNothingIsCommittedOrRetrieved() {
		create(C1);
		// A request with no opened session changes nothing and retrieves null.
		HttpServletRequest stranger = TestService.request("stranger");
		service.as(stranger).commitChange(C3, 1, repo);
		assertNull(doc("a#1").getText());
		assertNull(service.as(stranger).retrieveChange(0, repo));
	}

	@Test
	public void refusedWritesAreNotAppliedAndTheirUndoingChangeIsSentOut() {
		String readOnly = "c3;;i:a#1;text;v:java.lang.String:ro;-;-;-;\n";
		// The init stream gives a text starting with ro, so Doc's class rule forbids writes. Both
		// committed lines are refused, and retrieval carries for each an inverse line with new and
		// old swapped: ok over ro comes back as ro over ok.
		create(C1 + readOnly);
		service.as(alice).commitChange("c3;;i:a#1;text;v:java.lang.String:ok;v:java.lang.String:ro;-;-;\n"
				+ "c3;;i:a#1;owner;v:java.lang.String:bob;-;-;-;\n", 1, repo);
		assertEquals("ro", doc("a#1").getText());
		assertNull(doc("a#1").getOwner());
		assertEquals(C1 + readOnly + "c3;;i:a#1;text;v:java.lang.String:ro;v:java.lang.String:ok;-;-;\n"
				+ "c3;;i:a#1;owner;-;v:java.lang.String:bob;-;-;\n", service.as(alice).retrieveChange(0, repo));
	}

	@Test
	public void retrieveWaitsForChangesAfterTheLastBatch() throws Exception {
		create(C1);
		// The second session belongs to the same user. retrieveChange(1) waits until the other
		// thread commits after 300 ms, then returns just C3.
		assertEquals(C1, service.as(alice).retrieveChange(0, repo));
		final HttpServletRequest bob = login("alice", "secret");
		Thread other = new Thread(() -> {
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				return;
			}
			service.as(bob).commitChange(C3, 1, repo);
		});
		other.start();
		assertEquals(C3, service.as(alice).retrieveChange(1, repo));
		other.join();
	}

	@Test
	public void closedSessionsNeitherCommitNorRetrieve() {
		String id = create(null);
		// Once closed, the session's commits and retrievals do nothing, and a second close returns
		// false.
		assertTrue(service.as(alice).closeSession(id));
		service.as(alice).commitChange(C1, 1, repo);
		assertNull(doc("a#1"));
		assertNull(service.as(alice).retrieveChange(0, repo));
		assertFalse(service.as(alice).closeSession(id));
	}

	@Test
	public void initRegistersAnObjectFactoryOnce() {
		FWModel model = new FWModel();
		try {
			// init returns true only the first time for a model; its registered factory then
			// builds FWModel until finally unregisters it.
			assertTrue(service.init(model));
			assertFalse(service.init(model));
			assertTrue(ModelRoot.createObject(FWModel.class.getName()).get(0) instanceof FWModel);
		} finally {
			ModelRoot.removeEventListener(model);
		}
	}

	@Test
	public void getReturnsTheBodyOrMinusOne() throws Exception {
		// A server on an ephemeral loopback port answers pong. After it stops, the same GET gives
		// the string -1 instead of throwing.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "pong".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
		try {
			assertEquals("pong", service.sendHttpRequest_GET(url));
		} finally {
			server.stop(0);
		}
		assertEquals("-1", service.sendHttpRequest_GET(url));
	}
}
