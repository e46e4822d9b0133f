/*
 * Reads a business object's attached files once, at construction, as parallel lists: file names
 * with their formats, and active versions with their revisions, ids and titles. Each lookup by
 * file name finds the name's index in one list and reads the same index in its partner list. When
 * the name is absent, the lookup returns an empty string. The first file feeds the output format,
 * and the display text combines these lookups.
 */
package com.lanvebex.catrgn.reportNav.services.jpo;

import com.lanvebex.catrgn.api.output_format.OutputFormat;
import com.lanvebex.catrgn.api.report.TargetDocument;
import com.lanvebex.catrgn.reportNav.services.UnreachableObjectException;

import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.StringList;

@Deprecated
public class VersionObject extends BusObject {

  /**
   * Names and formats share indices, so the format at position i belongs to the file named at
   * position i.
   */
  private StringList filesName;
  private StringList filesFormat;
  private StringList filesActiveVersion;
  private StringList filesActiveVersionId;
  private StringList filesActiveVersionTitle;

  /**
   * Creates a {@link VersionObject} from the given businessobject
   */
  public VersionObject(final BusinessObjectWithSelect bo) throws UnreachableObjectException {
    super(bo);
    this.filesName = ObjectWithSelect.getSelectDataList(bo, "format.file.name");
    this.filesFormat = ObjectWithSelect.getSelectDataList(bo, "format.file.format");
    // The three active-version lists share indices, and the title list is the one searched by file
    // name.
    this.filesActiveVersion = ObjectWithSelect.getSelectDataList(bo, "from[Active Version].to.revision");
    this.filesActiveVersionId = ObjectWithSelect.getSelectDataList(bo, "from[Active Version].to.id");
    this.filesActiveVersionTitle = ObjectWithSelect.getSelectDataList(bo, "from[Active Version].to.attribute[Title]");
  }

  /**
   * @return the filesName
   */
  public List<String> getFilesName() {
    return this.filesName;
  }

  /**
   * returns the name of the first file
   *
   * @return the name of the first file
   */
  @Deprecated
  public String getFileName() {
    return this.getFirstFileName();
  }

  /**
   * returns the name of the first file
   *
   * @return the name of the first file
   */
  public String getFirstFileName() {
    // Returns an empty string when the object has no files.
    return this.getFilesName().stream().findFirst().orElse("");
  }

  public String getFileDisplay(final String _fileName) {
    String result = _fileName;
    // A name that is not among the files is returned unchanged, without separators.
    if (this.hasFileNamed(_fileName)) {
      if (this.hasActiveVersion(_fileName)) {
        // For example, file report.pdf with active revision 2 and format generic yields report.pdf
        // | 2 | generic.
        result = String.format("%s | %s | %s", _fileName, this.getFileActiveVersion(_fileName), this.getFileFormat(_fileName));
      } else {
        result = String.format("%s | %s", _fileName, this.getFileFormat(_fileName));
      }
    }
    return result;
  }

  /**
   * Gets the first file of this object as an output format
   *
   * @return the {@link OutputFormat}
   */
  public OutputFormat asOutputFormat() {
    // With no files this is null rather than an empty string, and that null is then passed as the
    // lookup name.
    final String firstFileName = this.filesName.stream().findFirst().orElse(null);
    final String firstFileActiveVersion = this.getFileActiveVersion(firstFileName);
    return new OutputFormat(this.physicalid, this.type, this.name, this.revision, this.getTitle(), this.owner,
        this.current, this.description, this.policy, firstFileName, firstFileActiveVersion);
  }

  public TargetDocument asTargetDocument(final String _3DSpaceSource) {
    return new TargetDocument(this.physicalid, this.type, this.name, this.revision, this.getTitle(), this.owner,
        this.current, this.description, this.policy).set3DSpaceSource(_3DSpaceSource);
  }

  public boolean hasFiles() {
    return !this.filesName.isEmpty();
  }

  public boolean hasFileNamed(final String _fName) {
    return this.filesName.indexOf(_fName) >= 0;
  }

  public boolean hasActiveVersion(final String _selectedFileName) {
    // Matches the name against active-version titles, not against the file-name list.
    return this.filesActiveVersionTitle.indexOf(_selectedFileName) >= 0;
  }

  public String getFileActiveVersion(final String _selectedFileName) {
    final int idx = this.filesActiveVersionTitle.indexOf(_selectedFileName);
    // A negative index means no active-version title equals the name, so the result is empty.
    return idx < 0 ? "" : this.filesActiveVersion.get(idx);
  }

  public String getFileActiveVersionId(final String _selectedFileName) {
    final int idx = this.filesActiveVersionTitle.indexOf(_selectedFileName);
    return idx < 0 ? "" : this.filesActiveVersionId.get(idx);
  }

  public String getFileFormat(final String _selectedFileName) {
    final int idx = this.filesName.indexOf(_selectedFileName);
    return idx < 0 ? "" : this.filesFormat.get(idx);
  }

}
