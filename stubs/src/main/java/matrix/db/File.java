// Stand-in for the PLM server kernel API: matrix.db.File, a file checked in to a business object.
package matrix.db;

public class File {
	private final String name, format;
	private final long size;

	File(String name, String format, long size) {
		this.name = name;
		this.format = format;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public String getFormat() {
		return format;
	}

	public long getSize() {
		return size;
	}
}
