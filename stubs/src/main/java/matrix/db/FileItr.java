// Stand-in for the PLM server kernel API: matrix.db.FileItr, a cursor over a FileList (next() then obj()).
package matrix.db;

public class FileItr {
	private final FileList list;
	private int i = -1;

	public FileItr(FileList list) {
		this.list = list;
	}

	public boolean next() {
		return ++i < list.size();
	}

	public File obj() {
		return list.get(i);
	}
}
