// Stand-in for the PLM server kernel API: matrix.util.UUID, new unique identifiers.
package matrix.util;

public final class UUID {
	private UUID() {
	}

	/** A new random UUID as 32 upper-case hex digits. */
	public static String getNewUUIDHEXString() {
		return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(java.util.Locale.ROOT);
	}
}
