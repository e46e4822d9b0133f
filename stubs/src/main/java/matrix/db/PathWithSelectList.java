// Stand-in for the PLM server kernel API: matrix.db.PathWithSelectList.
package matrix.db;

public class PathWithSelectList extends matrix.util.List<PathWithSelect> {
	private static final long serialVersionUID = 1L;
}
