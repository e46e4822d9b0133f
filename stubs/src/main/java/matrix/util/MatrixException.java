// Stand-in for the PLM server kernel API: matrix.util.MatrixException.
package matrix.util;

public class MatrixException extends Exception {
}
