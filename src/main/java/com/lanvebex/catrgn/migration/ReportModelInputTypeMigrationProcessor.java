package com.lanvebex.catrgn.migration;

import com.matrixone.datamigration.mt.IDataMigrationProcessor;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Processor for {@link ReportModelInputTypeMigration}
 */
public class ReportModelInputTypeMigrationProcessor implements IDataMigrationProcessor<BusinessObjectWithSelect> {
    private final XLogger logger = XLoggerFactory.getXLogger(getClass());

    private static final String QNAME_SEP = ".";

    @Override
    public void process(Context context, List<BusinessObjectWithSelect> busList) throws MatrixException {
        // A failure on one object is logged and the loop goes on, so the rest of the batch still
        // migrates.
        for (BusinessObjectWithSelect bo : busList) {
            try {
                // each entry is colon-separated; its third part holds the qualified name
                List<String> inpFolderNames = Arrays.asList(bo.getSelectData(ReportModelInputTypeMigration.ATTRIBUTE_INPUT_TYPES).split(","))
                        .stream()
                        .map(s -> getSimpleName(s.split("\\:")[2]))
                        .collect(Collectors.toList());
                // Every entry is split on ":" and only its third part is kept, so an entry with
                // fewer than three parts throws ArrayIndexOutOfBoundsException, which is logged
                // by the handler below like a MatrixException. For example, "a:b:x.y.Folder" becomes
                // "Folder".
                AttributeType attributeType = new AttributeType(ReportModelInputTypeMigration.REPORT_MODEL_INPUT_TYPE);
                Attribute attribute = new Attribute(attributeType, new StringList(inpFolderNames));
                AttributeList alist = new AttributeList();
                alist.add(attribute);
                // The new attribute is set while Input Types is left as it is; the query's size
                // check is what keeps this object from being selected again.
                bo.setAttributeValues(context, alist);
                bo.update(context);
                bo.close(context);
                logger.trace("{} -> migration process end", bo.toString());
            } catch (MatrixException | ArrayIndexOutOfBoundsException ex) {
                logger.error("{} - migration failed: {}", bo.toString(), ex.toString());
            }
        }
    }

    @Override
    public void init(Context context) {
        logger.trace("Init");
    }

    @Override
    public void close(Context context) {
        logger.trace("Close");
    }

    /**
     * Returns the text after the last ".", or the whole string if there is none: "pkg.Sub.Name"
     * becomes "Name".
     */
    private static String getSimpleName(String qname) {
        final int lastSepIndex = qname.lastIndexOf(QNAME_SEP);
        return lastSepIndex >= 0 ? qname.substring(lastSepIndex + 1) : qname;
    }

}
