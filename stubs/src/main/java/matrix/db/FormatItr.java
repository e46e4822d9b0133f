// Stand-in for the PLM server kernel API: matrix.db.FormatItr.
package matrix.db;

public class FormatItr {
}
