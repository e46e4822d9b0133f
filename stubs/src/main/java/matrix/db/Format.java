// Stand-in for the PLM server kernel API: matrix.db.Format, a file format of a business object.
package matrix.db;

public class Format {
	private final String name;
	private final boolean hasFiles;

	Format(String name, boolean hasFiles) {
		this.name = name;
		this.hasFiles = hasFiles;
	}

	public String getName() {
		return name;
	}

	public boolean hasFiles() {
		return hasFiles;
	}
}
