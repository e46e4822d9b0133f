// Stand-in for the PLM server kernel API: matrix.util.LicenseUtil.
package matrix.util;

public class LicenseUtil {
}
