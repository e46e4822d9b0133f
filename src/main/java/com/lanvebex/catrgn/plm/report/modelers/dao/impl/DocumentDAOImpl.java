/*
 * Reads document objects in one query and turns each into a DocumentDetails with its basic
 * properties and attached files. The batch method adds file and active version selects to the
 * shared basic selectors and runs them through the held Context. It then pairs each file with an
 * active version by title. The single-id method delegates to the batch one.
 */
package com.lanvebex.catrgn.plm.report.modelers.dao.impl;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.plm.report.modelers.dao.DocumentDetails;
import com.lanvebex.catrgn.plm.report.modelers.dao.FileActiveVersion;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class DocumentDAOImpl {
	private Context context;

	public DocumentDAOImpl(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when no entry has that id; the map is keyed by the physicalid read back, so the
	 * given id is found only if it matches that physicalid.
	 */
	public DocumentDetails getDocumentDetails(String id) throws ReportServiceException {
		return getDocumentDetails(Collections.singleton(id)).get(id);
	}

	public Map<String, DocumentDetails> getDocumentDetails(final Collection<String> ids) throws ReportServiceException {
		if (ids.isEmpty()) {
			return Collections.emptyMap();
		}
		// SELECTORS is copied into a new set because it is a fixed-size list that addAll would
		// reject; the set also drops duplicate selects.
		Set<String> selectors = new LinkedHashSet<>(PlmBasicsDAOImpl.SELECTORS);
		selectors.addAll(Arrays.asList("format.file.name", "format.file.format", "format.file.modified.generic", "from[Active Version].to.id", "from[Active Version].to.revision",
				"from[Active Version].to.attribute[Title]"));
		QueryParams qp = QueryParams.getParams().setIds(StringList.create(ids)).setSelectStatements(StringList.create(selectors));
		try (QueryIterator qi = qp.exec(context)) {
			Map<String, DocumentDetails> details = new LinkedHashMap<>();
			for (BusinessObjectWithSelect bo : qi) {
				DocumentDetails entry = new DocumentDetails();
				String id = bo.getSelectData("physicalid");
				// Assign to transfer object
				PlmBasicsDAOImpl.assignBasics(entry, bo);

				// The file lists are read in step, so entry ii of each list is taken to describe
				// the same file.
				StringList filenameList = bo.getSelectDataList("format.file.name");
				StringList formatList = bo.getSelectDataList("format.file.format");
				StringList modifiedList = bo.getSelectDataList("format.file.modified.generic");
				StringList avIds = bo.getSelectDataList("from[Active Version].to.id");
				StringList avRev = bo.getSelectDataList("from[Active Version].to.revision");
				StringList avTitle = bo.getSelectDataList("from[Active Version].to.attribute[Title]");
				// Files attached
				for (int ii = 0; ii < filenameList.size(); ++ii) {
					FileActiveVersion f = new FileActiveVersion();
					f.filename = filenameList.get(ii);
					if (f.filename.isEmpty()) {
						continue;
					}
					f.fileFormat = formatList.get(ii);
					f.fileModified = modifiedList.get(ii);
					// Active versions are matched to files by their title
					int iFile = null == avTitle ? -1 : avTitle.indexOf(f.filename);
					// indexOf picks the first title equal to the filename; for example, files
					// a.pdf and b.doc with titles [b.doc] give b.doc the version at index 0 and
					// leave a.pdf without one.
					if (iFile >= 0) {
						f.activeVersionId = avIds.get(iFile);
						f.activeVersionRevision = avRev.get(iFile);
					}
					entry.files.add(f);
				}
				details.put(id, entry);
			}
			return details;
		} catch (MatrixException me) {
			// A query failure is logged at debug and rethrown wrapped, so no partial map is
			// returned.
			Logger.debug("Failed to getDocumentDetails for {}", ids, me);
			throw new ReportServiceException(me);
		}
	}

}
