// Stand-in for the PLM server kernel API: matrix.db.FcsSupport, the file store: check-in copies a file's bytes
// into the business object (by format), check-out writes them back.
package matrix.db;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import matrix.util.MatrixException;

/**
 * Copies file bytes between disk and the in-memory store: check-in reads directoryName/fileName,
 * or the working directory when directoryName is null; directory check-out writes the file, then
 * locks if asked.
 */
public final class FcsSupport {
	private FcsSupport() {
	}

	public static void fcsCheckin(String objectId, Context context, boolean recordHistory, boolean suppressActual,
			String format, String fileDescription, String fileName, String directoryName) throws MatrixException {
		try {
			byte[] content = Files.readAllBytes(Paths.get(directoryName == null ? "." : directoryName, fileName));
			new BusinessObject(objectId).checkinFile(context, format, fileName, content);
		} catch (IOException e) {
			throw new MatrixException("Check-in of " + fileName + " failed: " + e.getMessage(), e);
		}
	}

	public static void fcsCheckout(String objectId, Context context, boolean lock, String format, String fileName,
			OutputStream out) throws MatrixException {
		new BusinessObject(objectId).checkoutFile(context, lock, format, fileName, out);
	}

	public static void fcsCheckout(String objectId, Context context, boolean lock, String format, String fileName,
			String directoryName) throws MatrixException {
		byte[] content = new BusinessObject(objectId).fileContent(format, fileName);
		try {
			Files.createDirectories(Paths.get(directoryName));
			Files.write(Paths.get(directoryName, fileName), content);
		} catch (IOException e) {
			throw new MatrixException("Check-out of " + fileName + " failed: " + e.getMessage(), e);
		}
		if (lock) {
			new BusinessObject(objectId).lock(context);
		}
	}
}
