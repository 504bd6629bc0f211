/*
 * Tests the rights checks against Doc's annotation rules, their verdicts while threads check
 * different objects at once, and user checks through RightServer with the test provider script.
 */
package de.obmerex.webcoobra.server.rights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.obmerex.webcoobra.server.CoobraServiceImplTest;
import de.obmerex.webcoobra.server.Doc;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class CheckRightsTest {

	@Test
	public void classAndFieldRules() throws Exception {
		Doc doc = new Doc();
		assertTrue(CheckRights.canWrite(doc));
		assertTrue(CheckRights.canWrite(doc, "text"));
		assertFalse(CheckRights.canWrite(doc, "owner"));
		// A text starting with ro makes the class write rule false, so the text can't be written;
		// reading still passes until an owner is set.
		doc.setText("ro");
		assertFalse(CheckRights.canWrite(doc, "text"));
		assertTrue(CheckRights.canRead(doc, "text"));
		doc.setOwner("bob");
		assertFalse(CheckRights.canRead(doc));
	}

	@Test
	public void concurrentChecksJudgeTheirOwnObject() throws Exception {
		final Doc open = new Doc();
		final Doc readOnly = new Doc();
		readOnly.setText("ro");
		// Four threads alternate between the writable and the read-only doc for up to three
		// seconds; a verdict that belongs to the other object counts as wrong and stops every
		// thread.
		final long end = System.currentTimeMillis() + 3000;
		final AtomicInteger wrong = new AtomicInteger();
		Thread[] threads = new Thread[4];
		for (int k = 0; k < threads.length; k++) {
			final Doc doc = k % 2 == 0 ? open : readOnly;
			threads[k] = new Thread(() -> {
				while (wrong.get() == 0 && System.currentTimeMillis() < end) {
					if (CheckRights.canWrite(doc) != (doc == open)) {
						wrong.incrementAndGet();
					}
				}
			});
			threads[k].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(0, wrong.get());
	}

	@Test
	public void usersComeFromTheProviderAndArePassedByTheirPasswordField() {
		RightServer rights = RightServer.get();
		rights.setUserProvider(CoobraServiceImplTest.PROVIDER);
		// The field name is that of the TestUser field whose value is compared with the given
		// password.
		rights.setUserPasswortField("password");
		assertTrue(rights.checkUser("alice", "secret"));
		assertFalse(rights.checkUser("alice", "wrong"));
		assertFalse(rights.checkUser("bob", "secret"));
	}
}
