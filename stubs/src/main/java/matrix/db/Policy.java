// Stand-in for the PLM server kernel API: matrix.db.Policy, a lifecycle (its states come from KernelStore.policyStates).
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;

public class Policy {
	private final String name;
	private List<String> states;

	public Policy(String name) {
		this.name = name;
	}

	public void open(Context context) throws MatrixException {
		states = KernelStore.policyStates(name);
	}

	public void close(Context context) throws MatrixException {
	}

	public String getName() {
		return name;
	}

	/** The first revision of the policy's sequence. */
	public String getFirstInMinorSequence() throws MatrixException {
		// This stub reads the sequence from a Java system property, defaulting to "1"; the kernel
		// takes it from the policy's definition.
		String seq = System.getProperty("matrix.policy." + name + ".sequence", "1");
		return seq.split(",")[0].trim();
	}

	public List<String> getStates() {
		return states;
	}
}
