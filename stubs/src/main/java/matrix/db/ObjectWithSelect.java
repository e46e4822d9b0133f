// Stand-in for the PLM server kernel API: matrix.db.ObjectWithSelect.
package matrix.db;

public class ObjectWithSelect {
}
