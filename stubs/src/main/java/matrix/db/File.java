// Stand-in for the PLM server kernel API: matrix.db.File, a file checked in to a business object.
package matrix.db;

public class File {
	private final String name;

	File(String name, String format, long size) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
