// Stand-in for the PLM server's application framework: com.matrixone.apps.domain.Job, a background job kept as a
// business object of type Job (states Created, Submitted, Running, Completed, Archived). start() runs the job's
// program: the class named by the setting matrix.program.<program> (else <program>_mxJPO), whose static method
// <method>(Context, String[]) is called on a thread of its own, with a context of the submitting user, role and
// locale. A finished job whose "Action On Completion" is Delete is removed from the store.
package com.matrixone.apps.domain;

import java.io.File;
import java.lang.reflect.Method;

import com.matrixone.apps.domain.util.AbortedException;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.KernelStore;
import matrix.util.MatrixException;

public class Job extends DomainObject {
	public static final String STATE_JOB_CREATED = "Created";
	public static final String STATE_JOB_SUBMITTED = "Submitted";
	public static final String STATE_JOB_RUNNING = "Running";
	public static final String STATE_JOB_COMPLETED = "Completed";
	public static final String STATE_JOB_ARCHIVED = "Archived";
	public static final String RELATIONSHIP_PENDING_JOB = "Pending Job";
	static final String POLICY = "Job";

	static {
		if (System.getProperty("matrix.policy." + POLICY) == null) {
			System.setProperty("matrix.policy." + POLICY, String.join(",", STATE_JOB_CREATED, STATE_JOB_SUBMITTED,
					STATE_JOB_RUNNING, STATE_JOB_COMPLETED, STATE_JOB_ARCHIVED));
		}
	}

	private String program, method, contextObject, actionOnCompletion, activity = "";
	private String[] args = new String[0];
	private int progress;
	private boolean abortRequested;

	public Job(String id) {
		super(id);
	}

	public Job(String program, String method, String[] args, boolean notify) {
		super();
		this.program = program;
		this.method = method;
		this.args = args == null ? new String[0] : args;
	}

	public void setContextObject(String id) {
		this.contextObject = id;
	}

	public void setActionOnCompletion(String action) {
		this.actionOnCompletion = action;
	}

	public void setCurrentActivity(String activity) {
		this.activity = activity == null ? "" : activity;
	}

	public void updateProgress(int progress, String activity) {
		this.progress = progress;
		setCurrentActivity(activity);
	}

	public void create(Context context) throws FrameworkException {
		createObject(context, "Job", DomainObject.getUniqueName("job-", 12), "", POLICY, null);
		setAttributeValue(context, "Program", program == null ? "" : program);
		setAttributeValue(context, "Method", method == null ? "" : method);
		setAttributeValue(context, "Args", String.join(KernelStore.BEL, args));
		setAttributeValue(context, "Action On Completion", actionOnCompletion == null ? "" : actionOnCompletion);
		if (contextObject != null) {
			setAttributeValue(context, "Context Object", contextObject);
			// the context object is linked to its job: from = context object, to = job
			try {
				KernelStore.STORE.connect(RELATIONSHIP_PENDING_JOB, contextObject, getObjectId(), null).owner = context.getUser();
			} catch (MatrixException e) {
				throw new FrameworkException(e.getMessage(), e);
			}
		}
	}

	public String getId(Context context) throws FrameworkException {
		return getObjectId(context);
	}

	@Override
	public String getName() {
		if (name == null && id != null) {
			KernelStore.Obj o = KernelStore.STORE.objects.get(id);
			return o == null ? null : o.name;
		}
		return name;
	}

	/** A work directory of this job (under java.io.tmpdir). */
	public String getWorkDir(Context context) throws FrameworkException {
		File dir = new File(System.getProperty("java.io.tmpdir"), "job-" + getObjectId(context));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new FrameworkException("Cannot create work directory " + dir);
		}
		return dir.getPath();
	}

	private void toState(String state) throws FrameworkException {
		try {
			KernelStore.Obj o = KernelStore.STORE.obj(id);
			o.current = state;
			o.modified = KernelStore.STORE.event(o.history, "change state - state: " + state);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
	}

	/** Submits the job and runs its program in the background. */
	public void start(Context context) throws FrameworkException {
		if (!exists(context)) {
			create(context);
		}
		// the class named by the setting, else the program's JPO class <program>_mxJPO
		String cls = System.getProperty("matrix.program." + program, program + "_mxJPO");
		final Class<?> c;
		try {
			c = Class.forName(cls);
		} catch (ClassNotFoundException e) {
			throw new FrameworkException("Program '" + program + "' is not registered (setting matrix.program." + program
					+ " or class " + program + "_mxJPO)", e);
		}
		final Method m;
		try {
			m = c.getMethod(method, Context.class, String[].class);
		} catch (ReflectiveOperationException e) {
			throw new FrameworkException("Program '" + program + "' has no method " + method + ": " + e, e);
		}
		toState(STATE_JOB_SUBMITTED);
		final Context jobContext;
		try {
			// the program runs as the submitting user, with its role (security context) and locale
			jobContext = context.getFrameContext("job-" + id);
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage(), e);
		}
		Thread t = new Thread(() -> {
			try {
				synchronized (KernelStore.STORE) {
					if (completed()) {
						// aborted before it ran
						return;
					}
					toState(STATE_JOB_RUNNING);
				}
				m.invoke(null, jobContext, args);
				if (!completed()) {
					finish(jobContext, abortedInStore() ? "Aborted" : activity);
				}
			} catch (Exception e) {
				try {
					Throwable cause = e.getCause() != null ? e.getCause() : e;
					if (cause instanceof AbortedException || abortedInStore()) {
						finish(jobContext, "Aborted");
					} else {
						setAttributeValue(jobContext, "Error Message", String.valueOf(cause));
						finish(jobContext, "Failed");
					}
				} catch (FrameworkException ignore) {
					// the job object was removed meanwhile
				}
			}
			actionOnCompletion();
		}, "Job-" + id);
		t.setDaemon(true);
		t.start();
	}

	private boolean completed() {
		KernelStore.Obj o = KernelStore.STORE.objects.get(id);
		return o == null || STATE_JOB_COMPLETED.equals(o.current) || STATE_JOB_ARCHIVED.equals(o.current);
	}

	private boolean abortedInStore() {
		KernelStore.Obj o = KernelStore.STORE.objects.get(id);
		return o != null && "True".equals(o.attrs.get("Abort Requested"));
	}

	/** A finished job whose "Action On Completion" is Delete leaves the store (Archive / None keep it). */
	private void actionOnCompletion() {
		synchronized (KernelStore.STORE) {
			KernelStore.Obj o = KernelStore.STORE.objects.get(id);
			if (o != null && STATE_JOB_COMPLETED.equals(o.current) && "Delete".equalsIgnoreCase(o.attrs.get("Action On Completion"))) {
				try {
					KernelStore.STORE.delete(id);
				} catch (MatrixException e) {
					// already gone
				}
			}
		}
	}

	public void finish(Context context, String message) throws FrameworkException {
		setAttributeValue(context, "Completion Status", message == null ? "" : message);
		toState(STATE_JOB_COMPLETED);
	}

	/**
	 * Asks the job to stop; a running program sees it at its next checkForAbort. A job that is not running yet
	 * (Created, Submitted) is completed at once as "Aborted".
	 */
	public void abort(Context context) throws FrameworkException {
		setAttributeValue(context, "Abort Requested", "True");
		abortRequested = true;
		synchronized (KernelStore.STORE) {
			KernelStore.Obj o = KernelStore.STORE.objects.get(id);
			if (o != null && (STATE_JOB_CREATED.equals(o.current) || STATE_JOB_SUBMITTED.equals(o.current))) {
				finish(context, "Aborted");
				actionOnCompletion();
			}
		}
	}

	/** Asks the jobs of these ids to stop. */
	public static void abort(Context context, String[] ids) throws FrameworkException {
		for (String id : ids) {
			new Job(id).abort(context);
		}
	}

	public void notifyUser(Context context) throws FrameworkException {
		setAttributeValue(context, "Notify Owner", "True");
	}

	/** Writes progress and activity to the job object. */
	public void synchronize(Context context) {
		try {
			setAttributeValue(context, "Progress Percent", String.valueOf(progress));
			setAttributeValue(context, "Current Activity", activity);
		} catch (FrameworkException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Reads progress, activity and abort request back from the job object. */
	public void synchronizeFromDB(Context context) throws FrameworkException {
		String p = getAttributeValue(context, "Progress Percent");
		progress = p.isEmpty() ? progress : Integer.parseInt(p);
		activity = getAttributeValue(context, "Current Activity");
		abortRequested = "True".equals(getAttributeValue(context, "Abort Requested"));
	}

	public void checkForAbort(Context context) throws AbortedException {
		if (abortRequested) {
			throw new AbortedException("Job " + id + " aborted");
		}
	}

	@Override
	public boolean exists(Context context) {
		return id != null && KernelStore.STORE.objects.containsKey(id);
	}
}
