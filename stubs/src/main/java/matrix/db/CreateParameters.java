// Stand-in for the PLM server kernel API: matrix.db.CreateParameters, the description of a business object to create.
package matrix.db;

import java.util.Map;

import matrix.util.MatrixException;

public class CreateParameters {
	String type, name, revision, policy, vault;
	AttributeList attributes;

	public static CreateParameters getParams() {
		return new CreateParameters();
	}

	public CreateParameters setType(String type) {
		this.type = type;
		return this;
	}

	public CreateParameters setName(String name) {
		this.name = name;
		return this;
	}

	public CreateParameters setRevision(String revision) {
		this.revision = revision;
		return this;
	}

	public CreateParameters setPolicy(String policy) {
		this.policy = policy;
		return this;
	}

	public CreateParameters setVault(String vault) {
		this.vault = vault;
		return this;
	}

	public CreateParameters setAttributeList(AttributeList attributes) {
		this.attributes = attributes;
		return this;
	}

	/** Creates the object in the store; the revision defaults to the policy's first one. */
	public BusinessObject create(Context context) throws MatrixException {
		String rev = revision;
		if (rev == null) {
			Policy p = new Policy(policy == null ? "" : policy);
			rev = p.getFirstInMinorSequence();
		}
		Map<String, String> attrs = attributes == null ? null : attributes.toMap();
		KernelStore.Obj o = KernelStore.STORE.create(context, type, name == null ? matrix.util.UUID.getNewUUIDHEXString() : name,
				rev, policy, vault, attrs);
		BusinessObject bo = new BusinessObject(o.id);
		bo.open(context);
		return bo;
	}
}
