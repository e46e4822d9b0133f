// Stand-in for the PLM server kernel API: matrix.db.FormatList, the formats of a business object.
package matrix.db;

public class FormatList extends matrix.util.List<Format> {
	private static final long serialVersionUID = 1L;
}
