package com.lanvebex.catrgn.migration;

import com.matrixone.datamigration.mt.IDataMigration;
import com.matrixone.datamigration.mt.IDataMigrationProcessor;
import com.matrixone.datamigration.mt.IteratorAdapterForBO;
import com.matrixone.datamigration.mt.MTParameters;

import java.util.Arrays;
import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Migrate Input Types on Report Model into the Report Model Input Type attribute
 * <p>
 * Note: multi-threaded MT
 */
public class ReportModelInputTypeMigration implements IDataMigration<BusinessObjectWithSelect> {
    /**
     * Legacy attribute where the data will be read from
     */
    public static final String INPUT_TYPES = "Input Types";
    /**
     * $attribute[Input Types] - legacy attribute select
     */
    public final static String ATTRIBUTE_INPUT_TYPES = "attribute[" + INPUT_TYPES + "]";

    /**
     * A new attribute where data will be written to
     */
    static final String REPORT_MODEL_INPUT_TYPE = "Report Model Input Type";
    /**
     * $attribute[Report Model Input Type] - new attribute select
     */
    public final static String ATTRIBUTE_REPORT_MODEL_INPUT_TYPE = "attribute[" + REPORT_MODEL_INPUT_TYPE + "]";

    /**
     * Query expression where Input Types is not empty and Report Model Input Type has no values
     */
    private static final String WHERE_CLAUSE =
            ATTRIBUTE_INPUT_TYPES + ".value != '' && " + ATTRIBUTE_REPORT_MODEL_INPUT_TYPE + ".size == 0";

    private final XLogger logger = XLoggerFactory.getXLogger(getClass());

    //Migration supports multithreading
    @Override
    public boolean supportMultiThreading() {
        // Batches may run on several threads at once; this is workable because each object is read
        // and written on its own.
        return true;
    }

    //Create a processor
    @Override
    public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
        return new ReportModelInputTypeMigrationProcessor();
    }

    //Create an iterator with business objects
    @Override
    public Iterator<BusinessObjectWithSelect> createObjectIterator(Context context) throws Exception {
        logger.debug("Start object iteration");
        QueryIterator it = null;
        StringList fpSelect = new StringList(Arrays.asList(
                ATTRIBUTE_INPUT_TYPES, ATTRIBUTE_REPORT_MODEL_INPUT_TYPE)
        );

        try {
            logger.debug("whereClause {}", WHERE_CLAUSE);
            // Only Report Model objects that still have legacy Input Types and no new values are
            // returned, so objects already migrated are not picked up again on a rerun.
            Query q = new Query();
            q.setBusinessObjectType("Report Model");
            q.setWhereExpression(WHERE_CLAUSE);
            // Fetches both attribute selects with each object, so the processor can read Input
            // Types without another database call; 1024 is the page size passed to the iterator.
            it = q.getIterator(context, fpSelect, (short) 1024);
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            throw ex;
        }
        logger.debug("End object iteration");
        // If the query failed, the error was logged and rethrown above, so the iterator is set here.
        return new IteratorAdapterForBO(it);
    }

    @Override
    public void init(Context context, MTParameters mtParameters, String[] args) {
        logger.trace("Init");
    }

    @Override
    public void close(Context context) {
        logger.trace("Close");
    }
}
