// Stand-in for the PLM server kernel API: matrix.util.UUID.
package matrix.util;

public class UUID {
}
