// Stand-in for the PLM server kernel API: com.matrixone.servlet.Framework.
package com.matrixone.servlet;

public class Framework {
}
