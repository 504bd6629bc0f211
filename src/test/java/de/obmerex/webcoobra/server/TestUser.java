package de.obmerex.webcoobra.server;

/**
 * A user as the tests' user provider returns it.
 */
public class TestUser {
	private final String name;
	private final String password;

	public TestUser(String name, String password) {
		this.name = name;
		this.password = password;
	}
}
