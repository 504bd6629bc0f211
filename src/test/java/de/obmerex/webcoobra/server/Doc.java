package de.obmerex.webcoobra.server;

import de.obmerex.webcoobra.client.rights.Read;
import de.obmerex.webcoobra.client.rights.Write;

import fujaba.web.runtime.client.CObject;

/**
 * A shared object with rules: one whose text starts with "ro" can't be written, nor can any owner be
 * set; one with an owner can't be read.
 */
@Read("self.getOwner() == null")
@Write("self.getText() == null || !self.getText().startsWith(\"ro\")")
public class Doc extends CObject {
	private static final long serialVersionUID = 1L;

	private String text;

	@Write("false")
	private String owner;

	public String getText() {
		return text;
	}

	public void setText(String value) {
		String old = text;
		text = value;
		getPropertyChangeSupport().firePropertyChange("text", old, value);
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String value) {
		owner = value;
	}

	public void set(String attrName, Object value) {
		if ("text".equals(attrName)) {
			setText((String) value);
		}
	}
}
