// Stand-in for the PLM server kernel API: matrix.util.MQLExecWithBindParams.
package matrix.util;

public class MQLExecWithBindParams {
}
