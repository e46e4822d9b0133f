package com.lanvebex.catrgn.report.adapter.msoffice;

import com.lanvebex.catrgn.report.adapter.msutil.MsData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Builds an OLE compound file embedding the given data as an Ole10Native stream.
 *
 * This class automatically switches between a 'short' layout, which keeps everything
 * inside the mini stream, and a 'regular' layout storing the data in regular sectors
 * with additional fat sectors.
 */
public class OleWriter {
	public static final int FAT_SECTOR_SIZE = 512;
	public static final int MINI_FAT_SECTOR_SIZE = 64;

	private int numberOfFatSectors;
	private int numberOfDifatSectors;

	private byte[] oleData;
	private int userDataSize;

	/**
	 * A byte output stream to store data.
	 */
	private ByteArrayOutputStream stream;

	public OleWriter(byte[] oleData) throws IOException {
		this.oleData = oleData;

		// Compute the sector counts
		userDataSize = oleData.length;
		// Short files need one FAT sector; otherwise one per 512 bytes, rounded up, e.g. 1000
		// bytes gives 2.
		numberOfFatSectors =
				isShortFile() ? 1 : userDataSize / FAT_SECTOR_SIZE + (userDataSize % FAT_SECTOR_SIZE == 0 ? 0 : 1);
		// One extra FAT sector per 128 needed, plus one more when the remainder exceeds 109, e.g.
		// 130 FAT sectors give 1.
		numberOfDifatSectors = numberOfFatSectors / 128 + (numberOfFatSectors % 128 > 109 ? 1 : 0);
	}

	/**
	 * Write a table of consecutive sector ids.
	 *
	 * @param startSectorId            Index of the first sector id to write.
	 * @param totalSectorCount         Total number of sector ids to write.
	 * @param availableSectorCount     Number of entries available in the table.
	 * @param hasAdditionalIndirection True to write an end of chain after the last sector id.
	 * @throws IOException
	 */
	private void difat(int startSectorId, int totalSectorCount, int availableSectorCount, boolean hasAdditionalIndirection) throws IOException {
		// Ids run from startSectorId for at most availableSectorCount entries; unused slots are
		// filled with 0xFF, so every call writes exactly availableSectorCount * 4 bytes.
		int i = startSectorId;

		// Write consecutive sector ids
		while (i < startSectorId + availableSectorCount && i < totalSectorCount + startSectorId) {
			writeLEInt(i++);
		}

		// Write the end of chain if requested and all sectors were completed
		if (hasAdditionalIndirection && i == startSectorId + totalSectorCount) {
			write(0xFE, 0xFF, 0xFF, 0xFF);
			i++;
		}

		// Fill every subsequent unused entry with "free" value
		fill(0xFF, startSectorId + availableSectorCount - i << 2);
	}

	/**
	 * Write the directory entry table and the mini-fat.
	 *
	 * @throws IOException
	 */
	private void directoryEntry() throws IOException {
		// Root entry name.
		write(0x52, 0x00, 0x6F, 0x00, 0x6F, 0x00, 0x74, 0x00, 0x20, 0x00, 0x45, 0x00, 0x6E, 0x00, 0x74, 0x00, 0x72, 0x00,
				0x79, 0x00);
		// Pad the name to 64 bytes.
		fill(0x00, 44);

		write(0x16, 0x00);  // Name length in bytes including the terminator: 22.

		write(0x05);    // Type: 1 (storage), 2 (stream), 5 (root).

		write(0x00);    // Node color: 0 (red) 1 (black).

		write(0xFF, 0xFF, 0xFF, 0xFF);      // Left sibling id (none).

		write(0xFF, 0xFF, 0xFF, 0xFF);      // Right sibling id (none).

		write(0x02, 0x00, 0x00, 0x00);      // Child id: 2.

		write(0x0C, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46);      // UUID.

		fill(0x00, 4);      // Application flags.

		fill(0x00, 8);      // File creation time.

		fill(0x00, 8);      // File modification time.

		// The mini stream always starts at sector 3, just after the header, FAT and two directory
		// sectors.
		write(0x03, 0x00, 0x00, 0x00);      // Start sector id of the mini stream.
		if (isShortFile()) {
			writeLEInt((3 + miniSectorCount()) * MINI_FAT_SECTOR_SIZE);  // Stream size.
		} else {
			write(0xC0, 0x00, 0x00, 0x00);
		}

		fill(0x00, 4);      // High part of the stream size.

		// CompObj entry name.
		write(0x01, 0x00, 0x43, 0x00, 0x6F, 0x00, 0x6D, 0x00, 0x70, 0x00, 0x4F, 0x00, 0x62, 0x00, 0x6A, 0x00);
		fill(0x00, 48);

		// Name length, type: stream, color: red.
		write(0x12, 0x00, 0x02, 0x00);
		fill(0xFF, 12);     // Left, right and child ids (none).
		fill(0x00, 40);

		write(0x4C);        // Stream size: 76.
		fill(0x00, 7);
		write(0x03, 0x00, 0x4F, 0x00, 0x62, 0x00, 0x6A, 0x00, 0x49, 0x00, 0x6E, 0x00, 0x66, 0x00, 0x6F, 0x00);    // ObjInfo entry name.
		fill(0x00, 48);

		// Name length, type: stream, color: black, left id 1, right id 3, no child.
		write(0x12, 0x00, 0x02, 0x01, 0x01, 0x00, 0x00, 0x00, 0x03, 0x00, 0x00, 0x00, 0xFF, 0xFF, 0xFF, 0xFF);
		fill(0x00, 36);

		write(0x02, 0x00, 0x00, 0x00, 0x06);    // Start sector id: 2, stream size: 6.
		fill(0x00, 7);

		// Ole10Native entry name.
		write(0x01, 0x00, 0x4F, 0x00, 0x6C, 0x00, 0x65, 0x00, 0x31, 0x00, 0x30, 0x00, 0x4E, 0x00, 0x61, 0x00,
				0x74, 0x00, 0x69, 0x00, 0x76, 0x00, 0x65, 0x00);
		fill(0x00, 40);
		write(0x1A, 0x00, 0x02, 0x00);      // Name length, type: stream, color: red.
		fill(0xFF, 12);
		fill(0x00, 36);

		// A short file keeps its data in the mini stream at mini sector 3; a regular file starts
		// after sectors 0 to 3 and the extra FAT sectors.
		writeLEInt(isShortFile() ? 3 : 4 + numberOfDifatSectors);   // Start sector id of the Ole10Native stream.

		// The stream size counts the 4-byte length prefix written by userData before the data.
		writeLEInt(userDataSize + 4);
		fill(0x00, 4);

		// Mini-FAT chains: CompObj uses mini sectors 0 to 1, ObjInfo uses 2, and Ole10Native runs
		// from 3 onwards; the rest are free.
		if (isShortFile()) {
			// Content of the mini-fat sector.
			write(0x01, 0x00, 0x00, 0x00, 0xFE, 0xFF, 0xFF, 0xFF, 0xFE, 0xFF, 0xFF, 0xFF);
			// Ole10Native chain, then unused mini sectors.
			difat(4, miniSectorCount() - 1, 125, true);
		} else {
			// Content of the mini-fat sector.
			write(0x01, 0x00, 0x00, 0x00, 0xFE, 0xFF, 0xFF, 0xFF);
			write(0xFE, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
			fill(0xFF, 124 * 4);
		}

	}

	/**
	 * Write the File Allocation Table.
	 *
	 * @throws IOException
	 */
	private void fat() throws IOException {
		/* This contains the next sector id of each sector starting from 0. */
		write(0xFD, 0xFF, 0xFF, 0xFF);      // Fat sector.
		write(0xFE, 0xFF, 0xFF, 0xFF);      // End of chain: directory.

		write(0xFE, 0xFF, 0xFF, 0xFF);      // End of chain: mini-fat.

		// Sector 3 holds the start of the mini stream; a short file continues it into the following
		// sectors, which hold the user data.
		if (isShortFile()) {
			// Chain of the mini stream, then free sectors.
			difat(4, ((3 + miniSectorCount()) * MINI_FAT_SECTOR_SIZE - 1) / FAT_SECTOR_SIZE, 125, true);
		} else {
			write(0xFE, 0xFF, 0xFF, 0xFF);      // End of chain: mini stream.

			// Additional fat sectors.
			for (int i = 0; i < numberOfDifatSectors; i++) {
				write(0xFD, 0xFF, 0xFF, 0xFF);
			}

			// Chain of the Ole10Native stream.
			difat(5 + numberOfDifatSectors, numberOfFatSectors, 128 - numberOfDifatSectors - 4, true);
		}
	}

	/**
	 * Write the desired number of fill bytes.
	 *
	 * @param byteValue  Value of the fill byte.
	 * @param byteNumber Expected number of fill bytes.
	 * @throws IOException
	 */
	private void fill(int byteValue, int byteNumber) throws IOException {
		for (int i = 0; i < byteNumber; i++) {
			write(byteValue);
		}
	}

	/**
	 * Write the header.
	 *
	 * @throws IOException
	 */
	private void header() throws IOException {
		// 0xe11ab1a1e011cfd0 is a fixed identifier for the beginning of all ole type.
		write(0xD0, 0xCF, 0x11, 0xE0, 0xA1, 0xB1, 0x1A, 0xE1);
		fill(0x00, 16);     // Clsid (GUID).

		write(0x3E, 0x00);      // Minor version.

		write(0x03, 0x00);      // Major version.

		write(0xFE, 0xFF);      // Byte order.

		write(0x09, 0x00);      // Sector size. 512.

		write(0x06, 0x00);      // Mini sector size. 64.

		fill(0x00, 6);

		write(0x00, 0x00, 0x00, 0x00);      // Number of directory entry sectors (0 if version =3).

		// The count includes sector 0 as well as each extra FAT sector.
		writeLEInt(numberOfDifatSectors + 1);       // Number of FAT sectors.

		write(0x01, 0x00, 0x00, 0x00);      // 0x00000001 = first directory sector index.

		fill(0x00, 4);      // Transaction signature number (ignore).

		write(0x00, 0x10, 0x00, 0x00);      // Minimum standard stream size: 00 10 00 00 = 4096 = 0x00001000.

		write(0x02, 0x00, 0x00, 0x00);      // First sector id of mini-fat.

		write(0x01, 0x00, 0x00, 0x00);      // Number of mini-fat sectors.

		// First sector id of difat: end of chain (no difat sector).
		write(0xFE, 0xFF, 0xFF, 0xFF);

		// Number of difat sectors.
		write(0x00, 0x00, 0x00, 0x00);

		write(0x00, 0x00, 0x00, 0x00);      // First difat entry: sector 0 holds the first FAT.

		// The header holds 109 FAT sector ids; the first is written above and the other 108 list
		// the extra FAT sectors, which start at sector 4.
		difat(4, numberOfDifatSectors, 108, false);    // Remaining difat entries of the header.
	}

	/**
	 * Check if file is short or regular (short files are less than 4092 bytes long).
	 *
	 * @return True if file is short.
	 */
	private boolean isShortFile() {
		// Below 4092 bytes the data and its 4-byte length prefix stay under the 4096-byte cutoff, so
		// they are kept in the mini stream together with the package streams.
		return userDataSize < 4092;
	}

	/**
	 * Number of mini sectors holding the Ole10Native stream of a short file.
	 */
	private int miniSectorCount() {
		return (userDataSize + 4 + MINI_FAT_SECTOR_SIZE - 1) / MINI_FAT_SECTOR_SIZE;
	}

	/**
	 * Write the CompObj and ObjInfo streams at the beginning of the mini stream.
	 *
	 * @throws IOException
	 */
	private void olePackageHeader() throws IOException {
		write(0x01, 0x00, 0xFE, 0xFF);      // CompObj header.

		write(0x03, 0x0A, 0x00, 0x00);      // Version.

		// Write 0xFFFFFFFF.
		write(0xFF, 0xFF, 0xFF, 0xFF);

		// Class id of the OLE Package.
		write(0x0C, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0xC0, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x46);

		// User type.  OLE Package
		write(0x0C, 0x00, 0x00, 0x00, 0x4F, 0x4C, 0x45, 0x20, 0x50, 0x61, 0x63, 0x6B, 0x61, 0x67, 0x65, 0x00);

		// Clip board format (none).
		write(0x00, 0x00, 0x00, 0x00);

		// Program id.
		write(0x08, 0x00, 0x00, 0x00, 0x50, 0x61, 0x63, 0x6B, 0x61, 0x67, 0x65, 0x00);

		// Unicode marker.
		write(0xF4, 0x39, 0xB2, 0x71);

		fill(0x00, 64);

		// ObjInfo stream.
		write(0x40, 0x00, 0x03, 0x00, 0x01, 0x00, 0x00, 0x00);

		fill(0x00, 56);
	}

	/**
	 * Write user data and padding.
	 *
	 * @throws IOException
	 */
	private void userData() throws IOException {
		// Ole10Native size (for the OLE).
		writeLEInt(userDataSize);
		stream.write(oleData);
		// Pads to a whole 512-byte sector; for a short file the 192 bytes of the package streams
		// are counted too. When the total is already a multiple of 512, a full extra sector of
		// zeros is written.
		fill(0x00, FAT_SECTOR_SIZE - (userDataSize + 4 + (isShortFile() ? 6 * FAT_SECTOR_SIZE / 16 : 0)) % FAT_SECTOR_SIZE);
	}

	/**
	 * Write a byte into the internal buffer.
	 *
	 * @param byteValue Value of the byte to write.
	 * @throws IOException
	 */
	private void write(int byteValue) throws IOException {
		stream.write(byteValue);
	}

	/**
	 * Write several bytes into the internal buffer.
	 *
	 * @param byteValues Values of each bytes to write.
	 * @throws IOException
	 */
	private void write(int... byteValues) throws IOException {
		for (int byteValue : byteValues) {
			stream.write(byteValue);
		}
	}

	/**
	 * Write the OLE data and all subsequent format levels (header + fat + mini fat) into the provided output stream.
	 *
	 * @param outputStream Any kind of output stream.
	 * @throws IOException
	 */
	public void write(OutputStream outputStream) throws IOException {
		// Reset the state.
		stream = new ByteArrayOutputStream();

		// The order of these calls matches the sector ids hard-coded in the header and the FAT, so
		// it must not change.
		header();                   // 1 sector.
		fat();                      // 1 sector.
		directoryEntry();           // 2 sectors.
		olePackageHeader();
		if (!isShortFile()) {
			// Pad the mini stream to a full sector.
			fill(0x00, 5 * 64);
			int start = 128 + 1;

			// Additional fat sectors continuing the Ole10Native chain.
			int end = numberOfFatSectors + numberOfDifatSectors + 5;
			while (start < end) {
				difat(start, end - start, 128, true);
				start += 128;
			}
		}
		userData();

		// Write the content into the provided output stream.
		stream.writeTo(outputStream);
	}

	/**
	 * Write an integer into the internal buffer as a le 32-bit raw value.
	 *
	 * @param intValue Value of the integer to write.
	 * @throws IOException
	 */
	private void writeLEInt(int intValue) throws IOException {
		MsData.writeLEInt(stream, intValue);
	}
}
