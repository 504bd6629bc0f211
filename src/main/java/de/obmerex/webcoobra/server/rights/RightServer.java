/*
 * A single shared instance from get() holds the rights state: sets of channels and sessions, plus
 * settings for finding users and checking passwords. getUser runs the userProvider BeanShell
 * script with the id bound as UUID. checkUser then reads the password field named by
 * userPasswortField from the user object by reflection. The string-keyed set, add, get and
 * removeAllFrom methods route generic attribute access to the typed accessors, and both sets are
 * created only on their first add.
 */
package de.obmerex.webcoobra.server.rights;

import bsh.EvalError;
import bsh.Interpreter;

import de.obmerex.webcoobra.client.rights.CChannel;
import de.obmerex.webcoobra.client.rights.CSession;

import fujaba.web.runtime.client.FEmptyIterator;
import fujaba.web.runtime.client.FHashSet;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class RightServer {

	private FHashSet<CChannel> channelList;
	/**
	 * Created by get() on its first call and returned unchanged afterwards.
	 */
	private static RightServer instance;
	private FHashSet<CSession> sessionList;
	private HashMap userList;
	/**
	 * Name of a String field, declared directly on the user class, that holds the password;
	 * checkUser needs it set first.
	 */
	private String userPasswortField;
	/**
	 * BeanShell script that returns the user object for the id bound as UUID.
	 */
	private String userProvider;
	private String userUUIDField;

	// reflection management

	public void removeAllFrom(String roleName) {
		// roleName is the fully qualified class name of the element type; any other name does
		// nothing.
		if ("de.obmerex.webcoobra.client.rights.CChannel".equals(roleName)) {
			removeAllFromChannelList();
		} else if ("de.obmerex.webcoobra.client.rights.CSession"
				.equals(roleName)) {
			removeAllFromSessionList();
		} // end if
	} // end removeAllFrom()

	public java.util.ArrayList arrayListOfAttrNames() {
		// A new list on each call, so a caller may change it without affecting this object.
		final java.util.ArrayList vec = new java.util.ArrayList();
		vec.add("instance");
		vec.add("userList");
		vec.add("userUUIDField");
		vec.add("userPasswortField");
		vec.add("userProvider");
		return vec;
	} // end arrayListOfAttrNames()

	/**
	 * Unknown names are ignored. For channelList and sessionList the value is added to the set
	 * instead of replacing it, which is why add() simply delegates here.
	 */
	public void set(String attrName, Object value) {
		if ("userList".equals(attrName)) {
			setUserList((HashMap) value);
		} else if ("userUUIDField".equals(attrName)) {
			setUserUUIDField((String) value);
		} else if ("userPasswortField".equals(attrName)) {
			setUserPasswortField((String) value);
		} else if ("userProvider".equals(attrName)) {
			setUserProvider((String) value);
		} else if ("channelList".equals(attrName)) {
			addToChannelList((CChannel) value);
		} else if ("sessionList".equals(attrName)) {
			addToSessionList((CSession) value);
		} // end if
	} // end set()

	public void add(String attrName, Object value) {
		set(attrName, value);
	} // end add()

	/**
	 * The two sets come back as iterators, never null; scalar attributes come back as stored,
	 * possibly null, and an unknown name gives null.
	 */
	public Object get(String attrName) {
		if ("userList".equals(attrName)) {
			return getUserList();
		} else if ("userUUIDField".equals(attrName)) {
			return getUserUUIDField();
		} else if ("userPasswortField".equals(attrName)) {
			return getUserPasswortField();
		} else if ("userProvider".equals(attrName)) {
			return getUserProvider();
		} else if ("channelList".equals(attrName)) {
			return iteratorOfChannelList();
		} else if ("sessionList".equals(attrName)) {
			return iteratorOfSessionList();
		} // end if

		return null;
	} // end get()

	// constructor

	private RightServer() {
		// empty
	}

	// association channelList

	public FHashSet<CChannel> getChannelList() {
		// Null until the first successful add, so callers wanting a null-free view use
		// iteratorOfChannelList or sizeOfChannelList.
		return this.channelList;
	} // end getChannelList()

	public boolean addToChannelList(CChannel value) {
		boolean changed = false;

		// A null value is ignored and reported as no change; the set is created only when there is
		// something to add.
		if (value != null) {
			if (this.channelList == null) {
				this.channelList = new FHashSet<CChannel>();
			} // end if
			changed = this.channelList.add(value);
		} // end if

		return changed;
	} // end addToChannelList(value)

	public RightServer withChannelList(CChannel value) {
		addToChannelList(value);
		return this;
	} // end withChannelList(value)

	public RightServer withoutChannelList(CChannel value) {
		removeFromChannelList(value);
		return this;
	} // end withoutChannelList(value)

	public boolean removeFromChannelList(CChannel value) {
		boolean changed = false;

		if (this.channelList != null && value != null) {
			changed = this.channelList.remove(value);
		} // end if

		return changed;
	} // end removeFromChannelList(value)

	public void removeAllFromChannelList() {
		// Clears but keeps the set object, so once it exists getChannelList returns an empty set,
		// not null.
		if (this.channelList != null && this.channelList.size() > 0) {
			this.channelList.clear();
		} // end if
	} // end removeAllFromChannelList()

	public boolean hasInChannelList(CChannel value) {
		if (this.channelList != null && value != null
				&& this.channelList.contains(value)) {
			return true;
		} // end if

		return false;
	} // end hasInChannelList(value)

	public Iterator iteratorOfChannelList() {
		// Gives an empty iterator when nothing was ever added, so callers need no null check.
		return this.channelList == null ? FEmptyIterator.get() : this.channelList.iterator();
	} // end IteratorOfChannelList()

	public int sizeOfChannelList() {
		return this.channelList == null ? 0 : this.channelList.size();
	} // end sizeOfChannelList()
	
	
	public boolean checkUser(String UUID, String password) {
		// A script error in getUser yields null, so this check then returns false.
		Object user = getUser(UUID);
		Field passwordField;
		if (user != null) {
			try {
				// A missing field is caught below and gives false; setAccessible allows reading a
				// private field.
				passwordField = user.getClass().getDeclaredField(userPasswortField);
				passwordField.setAccessible(true);
				Object stored = passwordField.get(user);
				// password must not be null: getBytes would throw NullPointerException, which no
				// catch clause below handles.
				byte[] given = password.getBytes(StandardCharsets.UTF_8);
				if (!(stored instanceof String)) {
					return false;
				}
				// Compares UTF-8 bytes; true only if length and every byte match, e.g. "abc"
				// against stored "abc" is true, "abc" against "abcd" false.
				return MessageDigest.isEqual(given,
						((String) stored).getBytes(StandardCharsets.UTF_8));
			} catch (SecurityException e) {
				e.printStackTrace();
				return false;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * **********************************************************************
	 * SINGELTON
	 */

	public static RightServer get() {
		if (instance == null) {
			instance = new RightServer();
		}
		return instance;
	}

	public Object getUser(String UUID) {
		Interpreter i;
		try {
			i = new Interpreter();
			// The script reads the requested id as UUID, and its final value is returned as the
			// user.
			i.set("UUID",UUID);
			return i.eval(userProvider);
		} catch (EvalError e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/************
	 * association sessionList
	 *********/

	public FHashSet<CSession> getSessionList() {
		return this.sessionList;
	} // end getSessionList()

	public boolean addToSessionList(CSession value) {
		boolean changed = false;

		// Same lazy, null-ignoring handling as the channel set.
		if (value != null) {
			if (this.sessionList == null) {
				this.sessionList = new FHashSet<CSession>();
			} // end if
			changed = this.sessionList.add(value);
		} // end if

		return changed;
	} // end addToSessionList(value)

	public RightServer withSessionList(CSession value) {
		addToSessionList(value);
		return this;
	} // end withSessionList(value)

	public RightServer withoutSessionList(CSession value) {
		removeFromSessionList(value);
		return this;
	} // end withoutSessionList(value)

	public boolean removeFromSessionList(CSession value) {
		boolean changed = false;

		if (this.sessionList != null && value != null) {
			changed = this.sessionList.remove(value);
		} // end if

		return changed;
	} // end removeFromSessionList(value)

	public void removeAllFromSessionList() {
		if (this.sessionList != null && this.sessionList.size() > 0) {
			this.sessionList.clear();
		} // end if
	} // end removeAllFromSessionList()

	public boolean hasInSessionList(CSession value) {
		if (this.sessionList != null && value != null
				&& this.sessionList.contains(value)) {
			return true;
		} // end if

		return false;
	} // end hasInSessionList(value)

	public Iterator iteratorOfSessionList() {
		return this.sessionList == null ? FEmptyIterator.get() : this.sessionList.iterator();
	} // end IteratorOfSessionList()

	public int sizeOfSessionList() {
		return this.sessionList == null ? 0 : this.sessionList.size();
	} // end sizeOfSessionList()
	/*************
	 * attribute userList
	 **********/

	public void setUserList(HashMap value) {
		// Keeps the given map itself, so later changes by the caller show here.
		this.userList = value;
	} // end setUserList()

	public RightServer withUserList(HashMap value) {
		setUserList(value);
		return this;
	} // end withUserList()

	public HashMap getUserList() {
		return this.userList;
	} // end getUserList()

	/********************
	 * attribute userPasswortField
	 ********************/

	public void setUserPasswortField(String value) {
		this.userPasswortField = value;
		// XXX we need to check if the field exists
	} // end setUserPasswortField()

	public RightServer withUserPasswortField(String value) {
		setUserPasswortField(value);
		return this;
	} // end withUserPasswortField()

	public String getUserPasswortField() {
		return this.userPasswortField;
	} // end getUserPasswortField()

	/********************
	 * attribute userProvider
	 ******************/

	public void setUserProvider(String value) {
		// getUser evaluates this anew on each lookup, so a change applies from the next call.
		this.userProvider = value;
	} // end setUserProvider()

	public RightServer withUserProvider(String value) {
		setUserProvider(value);
		return this;
	} // end withUserProvider()

	public String getUserProvider() {
		return this.userProvider;
	} // end getUserProvider()

	/*********************
	 * attribute userUUIDField
	 *****************/

	public void setUserUUIDField(String value) {
		this.userUUIDField = value;
	} // end setUserUUIDField()

	public RightServer withUserUUIDField(String value) {
		setUserUUIDField(value);
		return this;
	} // end withUserUUIDField()

	public String getUserUUIDField() {
		return this.userUUIDField;
	} // end getUserUUIDField()

	// removal

	public void removeYou() {
		// Empties both sets but keeps the user settings and the singleton, so get() still returns
		// this object.
		removeAllFromChannelList();
		removeAllFromSessionList();
	} // end removeYou()
	
}
