// Stand-in for the PLM server kernel API: matrix.db.Context, a user's session on the server. Every Context of
// the process works on the one KernelStore. The user is given by the login (no password check).
package matrix.db;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import com.matrixone.jdl.MatrixSession;

import matrix.util.MatrixException;

public class Context implements AutoCloseable {
	public enum TransactionType {
		TRANSACTION_TYPE_INACTIVE, TRANSACTION_TYPE_READ, TRANSACTION_TYPE_UPDATE, TRANSACTION_TYPE_ABORTING
	}

	private String user;
	private String vault;
	private String role = "";
	private Locale locale = Locale.getDefault();
	private TransactionType transaction = TransactionType.TRANSACTION_TYPE_INACTIVE;
	private final MatrixSession session = new MatrixSession(this);
	private boolean connected;
	private File workspace;

	public Context(String user) {
		this.user = user;
		this.vault = System.getProperty("matrix.vault", "vplm");
		this.connected = true;
		KernelStore.STORE.registerPerson(user);
	}

	/** A new context of the same user, role and locale (named for the frame it serves). */
	public Context getFrameContext(String frameName) throws MatrixException {
		Context c = new Context(user);
		c.vault = vault;
		c.role = role;
		c.locale = locale;
		return c;
	}

	/** A new context for the anonymous user (setting matrix.anonymous.user). */
	public static Context getAnonymousContext() throws MatrixException {
		return new Context(System.getProperty("matrix.anonymous.user", "anonymous"));
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
		KernelStore.STORE.registerPerson(user);
	}

	public String getVault() {
		return vault;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role == null ? "" : role;
	}

	public void resetRole(String role) {
		setRole(role);
	}

	public Locale getLocale() {
		return locale;
	}

	public MatrixSession getSession() {
		return session;
	}

	/** The tenant named by the setting matrix.tenant (empty when none). */
	public String getTenant() {
		return System.getProperty("matrix.tenant", "");
	}

	public boolean isInitialized() {
		return connected;
	}

	public void destroy() {
		connected = false;
	}

	@Override
	public void close() {
		connected = false;
	}

	// ------------------------------------------------------------ transactions (flags: the store keeps no undo)

	public void start(boolean update) throws MatrixException {
		if (transaction != TransactionType.TRANSACTION_TYPE_INACTIVE) {
			throw new MatrixException("Transaction already active");
		}
		transaction = update ? TransactionType.TRANSACTION_TYPE_UPDATE : TransactionType.TRANSACTION_TYPE_READ;
	}

	public void commit() throws MatrixException {
		if (transaction == TransactionType.TRANSACTION_TYPE_INACTIVE) {
			throw new MatrixException("No transaction active");
		}
		transaction = TransactionType.TRANSACTION_TYPE_INACTIVE;
	}

	public void abort() throws MatrixException {
		transaction = TransactionType.TRANSACTION_TYPE_INACTIVE;
	}

	public boolean isTransactionActive() throws MatrixException {
		return transaction != TransactionType.TRANSACTION_TYPE_INACTIVE;
	}

	public TransactionType getTransactionInfo() {
		return transaction;
	}

	/** A work directory of this context (under java.io.tmpdir). */
	public String createWorkspace() throws MatrixException {
		if (workspace == null) {
			try {
				workspace = Files.createTempDirectory("matrix-ws-").toFile();
			} catch (IOException e) {
				throw new MatrixException("Cannot create workspace: " + e.getMessage(), e);
			}
		}
		return workspace.getPath();
	}
}
