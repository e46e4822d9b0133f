// Stand-in for the PLM server kernel API: matrix.db.FileList, the files of one format of a business object.
package matrix.db;

public class FileList extends matrix.util.List<File> {
	private static final long serialVersionUID = 1L;
}
