// Stand-in for the PLM server kernel API: matrix.db.BusinessObjectWithSelect.
package matrix.db;

public class BusinessObjectWithSelect {
}
