// Stand-in for the PLM server kernel API: matrix.db.Query.
package matrix.db;

public class Query {
}
