// Stand-in for the PLM server kernel API: matrix.util.List.
package matrix.util;

public class List {
}
