// Stand-in for the PLM server kernel API: matrix.util.MQLExecParams.
package matrix.util;

public class MQLExecParams {
}
