// Stand-in for the PLM server kernel API: matrix.db.FormatItr, a cursor over a FormatList (next() then obj()).
package matrix.db;

public class FormatItr {
	private final FormatList list;
	private int i = -1;

	public FormatItr(FormatList list) {
		this.list = list;
	}

	public boolean next() {
		return ++i < list.size();
	}

	public Format obj() {
		return list.get(i);
	}
}
