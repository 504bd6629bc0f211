package de.obmerex.webcoobra.server.rights;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.obmerex.webcoobra.server.CoobraServiceImplTest;
import de.obmerex.webcoobra.server.Doc;

import org.junit.Test;

public class CheckRightsTest {

	@Test
	public void classAndFieldRules() throws Exception {
		Doc doc = new Doc();
		assertTrue(CheckRights.canWrite(doc));
		assertTrue(CheckRights.canWrite(doc, "text"));
		assertFalse(CheckRights.canWrite(doc, "owner"));
		doc.setText("ro");
		assertFalse(CheckRights.canWrite(doc, "text"));
		assertTrue(CheckRights.canRead(doc, "text"));
		doc.setOwner("bob");
		assertFalse(CheckRights.canRead(doc));
	}

	@Test
	public void usersComeFromTheProviderAndArePassedByTheirPasswordField() {
		RightServer rights = RightServer.get();
		rights.setUserProvider(CoobraServiceImplTest.PROVIDER);
		rights.setUserPasswortField("password");
		assertTrue(rights.checkUser("alice", "secret"));
		assertFalse(rights.checkUser("alice", "wrong"));
		assertFalse(rights.checkUser("bob", "secret"));
	}
}
