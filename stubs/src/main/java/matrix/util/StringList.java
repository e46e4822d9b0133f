// Stand-in for the PLM server kernel API: matrix.util.StringList.
package matrix.util;

public class StringList {
}
