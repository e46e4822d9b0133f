// Stand-in for the PLM server kernel API: com.matrixone.jdl.MatrixSession.
package com.matrixone.jdl;

public class MatrixSession {
}
