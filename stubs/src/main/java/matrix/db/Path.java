// Stand-in for the PLM server kernel API: matrix.db.Path, a path (ordered elements) owned by an object or connection.
package matrix.db;

import matrix.util.MatrixException;

public class Path {
	protected String id;

	public Path(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static void remove(Context context, String[] ids) throws MatrixException {
		synchronized (KernelStore.STORE) {
			for (String id : ids) {
				if (KernelStore.STORE.paths.remove(id) == null) {
					throw new MatrixException("Path '" + id + "' does not exist");
				}
			}
		}
	}

	/** One element of a path to add: the object or connection it points at. */
	public static class Element {
		final int index;
		final String physicalId;

		public Element(int index, int appIndex, String type, String physicalId, String majorId, String logicalId,
				String updateStamp, boolean outOfScope) {
			this.index = index;
			this.physicalId = physicalId;
		}
	}
}
