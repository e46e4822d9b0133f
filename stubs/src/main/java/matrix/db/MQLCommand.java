// Stand-in for the PLM server kernel API: matrix.db.MQLCommand.
package matrix.db;

public class MQLCommand {
}
