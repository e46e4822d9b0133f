package com.lanvebex.catrgn.report.modeller.documentmodel.data;

import com.lanvebex.catrgn.report.modeller.documentmodel.AbstractObject;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.DocumentElement;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.method.Method;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Code;
import com.lanvebex.catrgn.report.modeller.documentmodel.data.terminal.Text;

import java.util.Arrays;
import java.util.List;

/**
 * Base for a class representing a {@code <Data>} tag.
 *
 */
public abstract class Data extends DocumentElement {

    /**
     * Prefix for data identifiers
     */
    public static final String DATA_PREFIX = "data";

    /**
     * Types accepted for {@code <Data>} elements.
     */
    public static final List<String> TYPES = Arrays.asList("DataMethodCallLoop", "DataMethodCallText",
            "DataMethodCallImage", "DataTerminalText", "DataTerminalCode");

    /**
     * Tells if the given class corresponds to a data type of element represented
     * in the document model.
     * 
     * @param clazz class
     * @return true if the given class corresponds to an element that is a data in a
     *         document model, else false.
     */
    public static boolean isDataType(Class<? extends AbstractObject> clazz) {
        // Data and Code/Text are matched by exact class equality, so a subclass not listed here or
        // in Method.isMethodType is not treated as data.
        return Code.class.equals(clazz) || Data.class.equals(clazz) || Text.class.equals(clazz)
                || Method.isMethodType(clazz);
    }

    /**
     * Changing this breaks deserialization of previously serialized document models.
     */
    private static final long serialVersionUID = -8528962312734157105L;

    /**
     * Data identifier
     */
    private String dataId;

    /**
     * Separator to use when generating a string for a collection of values.
     */
    private String separator;

    /**
     * Creates an empty data
     */
    public Data() {
        super();
    }

    /**
     * Creates a data with the given name
     * 
     * @param name element name
     */
    public Data(String name) {
        super(name);
    }

    /**
     * A data cannot contain anything...
     */
    @Override
    public boolean acceptChild(DocumentElement element) {
        // Data elements are always leaves; a subclass overrides this to allow children, as Loop
        // does.
        return false;
    }

    /**
     * Only the separator is copied; dataId is not, so a copy keeps whatever identifier the target
     * already has until one is assigned.
     */
    @Override
    protected void copyProperties(DocumentElement element) {
        // Precondition: the target must be a Data, otherwise this cast throws ClassCastException.
        Data data = (Data) element;
        super.copyProperties(element);
        data.setSeparator(separator);
    }

    /**
     * @return the data identifier
     */
    public String getDataId() {
        return dataId;
    }

    /**
     * @return the separator to use to generate a string for a collection of values.
     */
    public String getSeparator() {
        return separator;
    }

    /**
     * Computes an unused data identifier offered by the given document in regard to
     * the Id already defined in the document.
     * 
     * @param document parent document for this data
     * @return unused data identifier
     */
    public String getNewDataId(Document document) {
        // The true argument is passed to Document.getLastDataId; the result is appended to the
        // prefix, so a value of 7 gives "data7".
        return DATA_PREFIX + document.getLastDataId(true);
    }

    /**
     * @param dataId the data identifier to set
     */
    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    /**
     * @param separator the separator to use to generate a string for a collection
     *                  of values.
     */
    public void setSeparator(String separator) {
        this.separator = separator;
    }

    @Override
    public void initializeNewInstance() {
        super.initializeNewInstance();
        // An empty separator means collection values are joined with nothing between them, and it
        // avoids a null separator on new instances.
        separator = "";
    }
}
