/*
 * Plain holder pairing a session id with a change number and the TransactionEntry reached at that
 * number; its accessors only read and write these fields.
 */
package de.obmerex.webcoobra.server;

import de.obmerex.coobra.transactions.TransactionEntry;

public class SessionData {

	private String sessionId;

	private int changeNumber;

	private TransactionEntry entry;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getChangeNumber() {
		return changeNumber;
	}

	public void setChangeNumber(int changeNumber) {
		this.changeNumber = changeNumber;
	}

	public TransactionEntry getEntry() {
		return entry;
	}

	public void setEntry(TransactionEntry entry) {
		this.entry = entry;
	}

}
