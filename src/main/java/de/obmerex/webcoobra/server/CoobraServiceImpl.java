/*
 * Serves the RPC calls of web clients that share one CoObRA repository per name: it opens a
 * repository file on first use, logs users in through RightServer, applies their change lines and
 * sends stored changes back. Clients commit numbered change batches through commitChange, which
 * applies them in number order per session and buffers gaps, and they poll through retrieveChange,
 * which waits on the ModelRoot monitor until new transaction entries appear. Both methods and
 * closeSession synchronize on ModelRoot.get(), so the per-session tables change only under that
 * lock. The notifyAll after each applied change wakes waiting pollers. Apart from the initial
 * commit numbered -1, committing and polling need a prior login through openSession or
 * openSessionAndCreateRepository, because both look up the session stored in the HTTP session.
 */
package de.obmerex.webcoobra.server;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import de.obmerex.coobra.Change;
import de.obmerex.coobra.Repository;
import de.obmerex.coobra.persistency.CompactionModule;
import de.obmerex.coobra.persistency.FilePersistencyModule;
import de.obmerex.coobra.persistency.PersistencyException;
import de.obmerex.coobra.persistency.PersistencyModule;
import de.obmerex.coobra.persistency.StringPersistencyModule;
import de.obmerex.coobra.transactions.TransactionEntry;
import de.obmerex.webcoobra.client.CoobraRoot;
import de.obmerex.webcoobra.client.CoobraService;
import de.obmerex.webcoobra.client.ModelRoot;
import de.obmerex.webcoobra.client.ModelRootEventListener;
import de.obmerex.webcoobra.client.rights.CSession;
import de.obmerex.webcoobra.server.rights.CheckRights;
import de.obmerex.webcoobra.server.rights.RightServer;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The server side implementation of the RPC service.
 */

@SuppressWarnings("serial")
public class CoobraServiceImpl extends RemoteServiceServlet implements
		CoobraService {

	/**
	 * Per login session id, maps each change number a client asked for to the last
	 * TransactionEntry sent in reply, so that the next poll, with that number plus one, resumes
	 * after that entry; the keys are boxed Long values.
	 */
	private static HashMap sessionTable = new HashMap();

	/**
	 * Returns the id held by the CSession that openSessionAndCreateRepository put into the HTTP
	 * session, or null when this HTTP session has not logged in or has been closed.
	 */
	private String getSessID() {
		CSession session = (CSession) getThreadLocalRequest().getSession()
				.getAttribute("RightServerSession");
		return session == null ? null : session.getSessionId();
	}

	/**
	 * Creates, registers and restores the repository for repoName if no root exists for that name
	 * yet, and returns true only in that case; an already open repository or a
	 * PersistencyException gives false.
	 */
	private Boolean openRepository(String repoName, String initCommit) {

		// a repository is a file of the repository folder, named without path parts
		if (!new File(repoName).getName().equals(repoName)) {
			throw new IllegalArgumentException("not a repository name: " + repoName);
		}
		try {
			if (CoobraRoot.getInstance(repoName) == null) {
				ServerSideCoobraRoot coobraRoot = new ServerSideCoobraRoot(
						repoName);
				// The root is registered before restore and before the initial commit, because
				// commitChange looks the repository up by name through CoobraRoot.getInstance.
				CoobraRoot.setInstance(repoName, coobraRoot);
				Repository repo = new Repository();
				coobraRoot.setRepository(repo);
				// Objects that later enter the model are recorded through GWTChangeRecorder, which
				// turns their property events into changes of this repository.
				repo.setDefaultChangeRecorder(new GWTChangeRecorder(repo));

				String classLocation = getClassLocation();
				String fileName = repoName;
				// When the class is loaded from below a ServiceDesignerWep directory, the file is
				// placed in that directory, e.g. a class location
				// /srv/ServiceDesignerWep/WEB-INF/classes/... gives /srv/ServiceDesignerWep/
				// followed by repoName; otherwise the bare name is resolved against the working
				// directory.
				if (classLocation.contains("ServiceDesignerWep")) {
					int prefixLength = classLocation.indexOf("ServiceDesignerWep");
					prefixLength += "ServiceDesignerWep".length();
					String path = classLocation.substring(0, prefixLength);
					fileName = path + "/" + repoName;
				}
				System.out.println("opening " + fileName);
				File repoFile = new File(fileName);
				// Existence is checked before the module opens the file, because it decides below
				// whether a header is written or read and whether initCommit is applied.
				Boolean repoExists = repoFile.exists();
				FilePersistencyModule fileModule = new FilePersistencyModule(
						repoFile);

				repo.setPersistencyModule(fileModule);
				fileModule.open(false);

				try {
					// A new file gets a header holding the current RightServer user settings; an
					// existing file hands its stored settings back to RightServer, replacing any
					// the caller set.
					if (repoExists == false) {
						Map<String, String> props = new HashMap<String, String>();
						props.put("UserUUIDField", RightServer.get().getUserUUIDField());
						props.put("UserPasswortField", RightServer.get().getUserPasswortField());
						props.put("UserProvider", RightServer.get().getUserProvider());
						fileModule.writeHeader(props, "WebCoObRA");
					} else {
						// read UserFields to RightServer
						Map<String, String> props = fileModule.readHeader("WebCoObRA");
						RightServer.get().setUserUUIDField(props.get("UserUUIDField"));
						RightServer.get().setUserPasswortField(props.get("UserPasswortField"));
						RightServer.get().setUserProvider(props.get("UserProvider"));
					}

				} catch (StreamCorruptedException e) {
					// Header errors are only printed; the repository is still restored below.
					e.printStackTrace();
				} catch (EOFException e) {
					e.printStackTrace();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				repo.restore();
				// The initial change stream is applied only to a newly created file, and the
				// number -1 makes commitChange skip the login and rights checks.
				if (repoExists == false && initCommit != null) {
					commitChange(initCommit, -1, repoName);
				}
				return true;
			} else {
				return false;
			}
		} catch (PersistencyException e) {

			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Returns the path part of the URL under which the class loader finds this class's .class
	 * file, by cutting off the leading file: scheme.
	 */
	private String getClassLocation() {
		Class myClass = this.getClass();
		String myClassName = myClass.getName();
		String resourceName = myClassName.replace('.', '/')+".class";
		String classpath = myClass.getClassLoader().getResource(resourceName)
				.toString();
		classpath = classpath.substring("file:".length());
		return classpath;
	}
	
	/**
	 * Rewrites a repository file in compacted form: the file is renamed to repoName.backup, its
	 * entries are replayed into a fresh file under the old name through a CompactionModule, and
	 * both modules are then closed.
	 */
	private void compress(String repoName) {
		// Renames old file
		String backupName = repoName + ".backup";
		File backupFile = new File(backupName);
		// An earlier backup is deleted first so that the rename below has a free target name.
		if (backupFile.exists()) {
			backupFile.delete();
		}
		File repoFile = new File(repoName);
		if (repoFile.exists()) {
			// Renames the reposiory file
			repoFile.renameTo(backupFile);
			// Creates a backup Repository for Restoring
			Repository backupRepository = new Repository();
			backupRepository
					.setPersistencyModule(new FilePersistencyModule(backupFile));
			backupRepository.getPersistencyModule().open(true);
			// Restoring...
			Repository copyRepository = new Repository();
			FilePersistencyModule repoFilePersistencyModule = new FilePersistencyModule(
					repoFile);
			CompactionModule compactionModule = new CompactionModule(
					repoFilePersistencyModule, true);
			copyRepository.setPersistencyModule(compactionModule);
			copyRepository.getPersistencyModule().open(false);
			// Sharing the backup's identifier module lets the copy resolve the same object
			// identifiers as the replayed entries.
			copyRepository.setIdentifierModule(backupRepository
					.getIdentifierModule());
			for (TransactionEntry entry = backupRepository
					.getPersistencyModule().receiveFirst(); entry != null; entry = backupRepository
					.getPersistencyModule().receiveNext(entry)) {
				// Auto-resolving is switched off only while the entry is acknowledged into the
				// copy, and is then set back to its former value.
				boolean autoResolving = entry.isAutoResolving();
				entry.setAutoResolving(false);
				copyRepository.acknowledgeUpdate(entry);
				entry.setAutoResolving(autoResolving);
			}
			copyRepository.getPersistencyModule().close();
			backupRepository.getPersistencyModule().close();
		}
	}

	/**
	 * Highest processed change number per login session; a session's first commit starts from 0.
	 */
	HashMap<String, Long> lastChangeCommit = new HashMap<String, Long>();
	/**
	 * Per session, the change batches that arrived before their predecessor, keyed by change
	 * number.
	 */
	HashMap<String, HashMap<Long, String>> changeCommitBuffer = new HashMap<String, HashMap<Long, String>>();

	/**
	 * Applies a batch of newline-separated change lines to the repository of repoName and always
	 * returns null. A batch is processed when its number is at most one above the session's last
	 * processed number, or when its number is -1 (initial model, with no login or rights check);
	 * otherwise it is buffered. E.g. with last 3, batches 6 and then 5 are buffered; batch 4 is
	 * applied, which sets last to 4 and then applies 5 and, through that call, 6.
	 */
	@Override
	public String commitChange(String change, long changeNumber, String repoName) {
		try {

			String sessionId = getSessID();
			boolean initmodel = changeNumber == -1;
			// Check use LogIn
			if (sessionId == null && !initmodel) {
				return null;
			}
			// lock the model for getting and sending msg
			synchronized (ModelRoot.get()) {
				System.out.println("(" + changeNumber + ") Server got: "
						+ change);
				// When initmodel runs without a login, the null session id serves as the key,
				// which HashMap accepts.
				if (lastChangeCommit.get(sessionId) == null) {
					lastChangeCommit.put(sessionId, new Long(0));
				}
				if ((lastChangeCommit.get(sessionId) + 1 >= changeNumber || initmodel)) {
					if (!initmodel) {
						System.out.println("Server processed: ("
								+ changeNumber + ")");
						lastChangeCommit.put(sessionId, changeNumber);
					}
					// Each non-empty line is decoded and applied on its own, so the rights check,
					// flush and notifyAll below happen once per line.
					String lines[] = change.split("\n");
					for (String line : lines) {

						if (!line.equals("")) {
							// get the repyository
							ServerSideCoobraRoot serverCoobraRoot = (ServerSideCoobraRoot) CoobraRoot
									.getInstance(repoName);
							Repository repository = serverCoobraRoot.getRepository();
							// Create Message
							StringPersistencyModule stringModule = new StringPersistencyModule(64000);
							stringModule.appendInput(line + "\n");
							stringModule.setRepository(repository);
							stringModule.open(true);
							// Get the Change object
							Change changeObj = (Change) stringModule.receiveFirst();
							// read Msg and do the changes
							try {
								boolean canWrite = true;
								// isn't initial model
								if (!initmodel) {
									// check access rights on the object as it stands, before the change is applied
									if (changeObj.getField() == null) {
										canWrite = CheckRights.canWrite(changeObj.getAffectedObject()); 
									} else
										canWrite = CheckRights.canWrite(changeObj.getAffectedObject(),changeObj.getField().getName()); 
								}
								if (canWrite) {
									repository.acknowledgeUpdate(changeObj);
								} else {
									// the user has no right to write/change: only the undoing change is recorded
									GWT.log(
											"(rollback) Can't write object :"
													+ changeObj.getAffectedObject().getClass()
													+ " session: " + sessionId, new Throwable());
									changeObj.rollback();
								}
								// Flushing writes the applied change, or its rollback, through the
								// repository's persistency module, the same module from which
								// retrieveChange reads entries for every session.
								repository.getPersistencyModule().flush();

								// Wakes pollers waiting in retrieveChange on the same monitor;
								// they continue only after this method leaves the synchronized
								// block.
								ModelRoot.get().notifyAll();
							} catch (SecurityException e) {
								e.printStackTrace();
							} catch (NoSuchFieldException e) {
								e.printStackTrace();
							}
						}
					}
					HashMap<Long, String> buff = changeCommitBuffer
							.get(sessionId);
					// Only the immediate successor is taken here, and its own call continues the
					// chain; its buffer entry is removed after it has run. The lock is reentrant,
					// so the nested call does not block.
					if (buff != null && buff.containsKey(changeNumber + 1)) {
						commitChange(buff.get(changeNumber + 1),
								changeNumber + 1, repoName);
						buff.remove(changeNumber + 1);
					}
				} else {
					// change arrived out of order: buffer it until its predecessor is processed
					HashMap<Long, String> buff = changeCommitBuffer
							.get(sessionId);
					if (buff == null) {
						buff = new HashMap<Long, String>();
						changeCommitBuffer.put(sessionId, buff);
					}
					// A later batch with the same number replaces the buffered one.
					buff.put(changeNumber, change);
				}
			}
		} catch (PersistencyException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static ArrayList<Integer> sessionIDTable = new ArrayList<Integer>();
	private static HashMap<Integer, String> userTable = new HashMap<Integer, String>();
	/**
	 * Counter appended to each returned login string and shared by all logins; e.g. id ABC with
	 * counter 3 returns ABC_3 and moves the counter to 4.
	 */
	private static int runningSessionNumber = 1;

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.obmerex.webcoobra.client.CoobraService#openSession(java.lang.String,
	 * java.lang.String, java.lang.String)
	 */
	@Override
	public String openSession(String login, String password, String repository) {
		// Logs in without user-field settings or an initial change stream, so a repository file
		// that does not exist yet is created empty.
		return openSessionAndCreateRepository(login, password, repository, null, null, null, null);
	}

	private static HashMap<String, ArrayList<Integer>> sendetChanges = new HashMap<String, ArrayList<Integer>>();

	/**
	 * Long-polls for the entries stored after the point this session reached. Number 0 starts from
	 * the first entry, and any other number resumes after the entry recorded for number minus one;
	 * all entries from there to the end are returned as one string, and the last one is recorded
	 * under changeNumber. Without new entries the method waits up to 60 seconds and returns null,
	 * but a session's first call returns null at once. After a non-null reply to n, the client
	 * therefore asks with n+1.
	 */
	@Override
	public String retrieveChange(long changeNumber, String repoName) {

		String sessionId = getSessID();
		if (sessionId == null) {
			System.err.println("session ID is null");
			return null;
		}
		ServerSideCoobraRoot coobraRoot = (ServerSideCoobraRoot) CoobraRoot
				.getInstance(repoName);
		PersistencyModule rootPerstistencyModule = coobraRoot.getRepository()
				.getPersistencyModule();
		synchronized (ModelRoot.get()) { // Folgende Bloecke sind alle
			// synchronized
			boolean initialSessionCall = false;
			// Pending output is flushed before entries are read back through the same module.
			rootPerstistencyModule.flush();
			int lineNo = 0;
			int noOfWaitCycles = 0;
			HashMap changeList = (HashMap) sessionTable.get(sessionId);
			if (changeList == null) {
				changeList = new HashMap();
				sessionTable.put(sessionId, changeList);
				// Only this first call for the session is marked, so only it skips waiting when
				// there is nothing to send.
				initialSessionCall = true;
			}
			long startTime = System.currentTimeMillis();
			long nowTime = startTime;
			int timeOut = 1000 * 30 * 2; // 60 Sekunden bis ein Timeout erfolog
			TransactionEntry lastEntry = null;
			while (startTime + timeOut > nowTime) {
				TransactionEntry nextEntry;
				if (changeNumber == 0) {
					nextEntry = rootPerstistencyModule.receiveFirst();
				} else {
					lastEntry = (TransactionEntry) changeList
							.get(changeNumber - 1);
					nextEntry = rootPerstistencyModule.receiveNext(lastEntry);
				}
				if (nextEntry != null) {
					// Change vorhanden
					StringPersistencyModule stringModule = new StringPersistencyModule();
					stringModule.setRepository(coobraRoot.getRepository());
					stringModule.open(false);
					while (nextEntry != null) {
						stringModule.send(nextEntry, null);
						lineNo++;
						lastEntry = nextEntry;
						nextEntry = rootPerstistencyModule
								.receiveNext(nextEntry);
					}
					String changes = stringModule.toString();
					// Stores the last entry sent under this request's number, which the next
					// request (changeNumber+1) uses as its starting point.
					changeList.put(changeNumber, lastEntry);
					System.out.println("Server send: " + changes);
					return changes;
				}
				try {
					if (initialSessionCall) {
						return null;
					}
					// wait releases the ModelRoot monitor so that commitChange can apply changes
					// and call notifyAll; the 100 ms limit lets the loop check its timeout again.
					// Interruptions and other exceptions are swallowed.
					ModelRoot.get().wait(100);
				} catch (Exception e) {
				}
				nowTime = System.currentTimeMillis(); // for Timeout
				noOfWaitCycles++;
			}
			return null;
		}
	}

	/**
	 * Registers the client's listener with ModelRoot and returns the result of that registration.
	 */
	@Override
	public Boolean init(ModelRootEventListener eventListener) {
		return ModelRoot.addEventListener(eventListener);
	}

	/**
	 * Fetches url and returns the response body, or -1 when the request throws;
	 * BasicResponseHandler throws for status codes of 300 and above, so those also give -1. A new
	 * client is built and shut down on each call.
	 */
	@Override
	public String sendHttpRequest_GET(String url) {
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(url);

		// Create a response handler
		ResponseHandler<String> responseHandler = new BasicResponseHandler();
		String responseBody;
		try {
			responseBody = httpclient.execute(httpget, responseHandler);
		} catch (Exception e) {
			e.printStackTrace();
			responseBody = "-1";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return responseBody;
	}

	/**
	 * Logs out the session bound to the current HTTP request rather than one named by the
	 * argument, and returns false when that request has no login. Removing the attribute first
	 * makes later commits and polls from this HTTP session fail the login check.
	 */
	@Override
	public boolean closeSession(String sessionId) {
		String loggedIn = getSessID();
		if (loggedIn == null) {
			return false;
		}
		getThreadLocalRequest().getSession().removeAttribute("RightServerSession");
		// The per-session tables are cleared under the model lock that commitChange and
		// retrieveChange also use.
		synchronized (ModelRoot.get()) {
			sessionTable.remove(loggedIn);
			lastChangeCommit.remove(loggedIn);
			changeCommitBuffer.remove(loggedIn);
		}
		return true;
	}

	/**
	 * Sets the repository's user settings where allowed, opens or creates the repository, checks
	 * the credentials and, on success, binds a CSession to the HTTP session. Returns the HTTP
	 * session id followed by _ and a running number, or null on a failed login; the repository
	 * stays open either way. Any exception, including a rejected repository name, is rethrown
	 * wrapped in a RuntimeException.
	 */
	@Override
	public String openSessionAndCreateRepository(String uuid, String password,
			String repository, String initChangeStream, String userProvider,
			String passwordField, String userUUIDField) throws RuntimeException {
		System.out.println("Opening Repository: " + repository);

		try {
			// the caller's user settings are taken only for a repository that isn't open yet
			if ((userUUIDField != null || passwordField != null || userProvider != null) && initChangeStream != null
					&& CoobraRoot.getInstance(repository) == null) {
				RightServer.get().setUserUUIDField(userUUIDField);
				RightServer.get().setUserPasswortField(passwordField);
				RightServer.get().setUserProvider(userProvider);
			}
			// The settings are set before this call so that a newly created file stores them in
			// its header; when an existing file is opened here, its header settings replace them.
			openRepository(repository, initChangeStream);
			if (!RightServer.get().checkUser(uuid, password)) {
				GWT.log("Login fail. User: " + uuid);
				return null;
			}
			CSession sess = new CSession();
			sess.setSessionId(getThreadLocalRequest().getSession().getId());
			getThreadLocalRequest().getSession().setAttribute(
					"RightServerSession", sess);
			return getSessID() + "_" + runningSessionNumber++;

		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
