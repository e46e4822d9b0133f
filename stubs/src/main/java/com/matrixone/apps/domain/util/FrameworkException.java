// Stand-in for the PLM server kernel API: com.matrixone.apps.domain.util.FrameworkException.
package com.matrixone.apps.domain.util;

public class FrameworkException extends matrix.util.MatrixException {
}
