package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.factory.ReportAPIFactory;
import com.lanvebex.catrgn.pervasive.json.JsonUtil;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.ConfigurationFilterInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.ReportAPI;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;

import jakarta.json.JsonObject;
import jakarta.json.JsonString;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * GenerationDataInformation implementation based on the report data object
 *
 */
public class GenerationDataInformationImpl implements GenerationDataInformation  {

	private ReportAPI services;
	private CATRgnIReportTemplate templateRepresentation;
	private String name;
	public ReportDataObject dataObject;
	private String reportDataId;
	private Boolean needPostEdition;
	private String created;
	private String revision;
	private String owner;
	private String title;
	private String generatedFileName;
	private String generatedFileExtension;
	private String description;
	private String type;
	private String templateId;
	private JsonObject inputValues;
	private String configurationFilterId;
	private String outputFormatId;
	private Context context;
	private ConfigurationContext.FilterView filterView;

	/**
	 * The order matters: the data object must be loaded before the reference id, template id and
	 * stored values can be read from it.
	 */
	public GenerationDataInformationImpl(RequestNfo nfo, String reportDataId) {
		this.reportDataId = reportDataId;
		this.context = nfo.getProperty(Context.class);
		this.dataObject = ReportDataServices.getReportDataObject(this.context, reportDataId);
		this.services = ReportAPIFactory.newInstance().createReportAPI(nfo);
		String physicalid = this.dataObject.getReferenceId() ;
		// When the data object has a reference id, the descriptive attributes come from that
		// referenced object; otherwise they come from the report data object itself.
		getReportAdditionalInfo(physicalid==null ? reportDataId : physicalid);
		this.templateId = this.dataObject.getTemplateId();
		this.templateRepresentation = getTemplateRepresentation(this.templateId) ;
		this.outputFormatId = this.dataObject.getOutputFormatId();
		this.generatedFileName = this.dataObject.getGeneratedFileName();
		this.generatedFileExtension = this.dataObject.getGeneratedFileExtension();
		this.inputValues = this.dataObject.getInputValues();
		this.configurationFilterId = this.dataObject.getConfigurationFilterId();
		this.filterView = this.dataObject.getFilterView();
	}

	/**
	 * On a select failure the name, title, owner and other fields stay null, and construction
	 * still goes on.
	 */
	protected void getReportAdditionalInfo(String reportDataId) {
		try {
			BusinessObjectWithSelect info = MatrixUtils.boSelect(this.context, reportDataId,
				"attribute[PLMEntity.PLM_ExternalID]",
				"name",
				"attribute[Title]",
				"attribute[PLMEntity.V_Name]",
				"owner",
				"revision",
				"originated.generic",
				"description",
				"type");
			// The external id is preferred over the plain name for the display name.
			this.name = MatrixUtils.getFirstSelectDataValued(info,
					"attribute[PLMEntity.PLM_ExternalID]",
					"name"
				);
			this.title = MatrixUtils.getFirstSelectDataValued(info,
					"attribute[PLMEntity.V_Name]",
					"attribute[Title]"
				);
			this.owner = info.getSelectData("owner");
			this.revision = info.getSelectData("revision");
			this.created = info.getSelectData("originated.generic");
			this.description = info.getSelectData("description");
			this.type = info.getSelectData("type");
		} catch (MatrixException e) {
			Logger.error(e.toString(), e);
		}
	}

	protected CATRgnIReportTemplate getTemplateRepresentation(String templateId) {
		// The result is fetched at most once; a null template id or a failed lookup leaves it
		// null, and every model getter then returns null or false.
		if (templateRepresentation == null && templateId != null) {
			try {
				templateRepresentation = this.services.getTemplateRepresentation(templateId);
			} catch (ReportAPI.ReportAPIException reportException) {
				Logger.error(reportException.getMessage(), reportException);
			}
		}
		return templateRepresentation;
	}

	/**
	 * get the BO idetifier
	 * @return physical id
	 */
	@Override
	public String getId() {
		return this.dataObject.getReferenceId();
	}
	
	/**
	 * @return the description, optional
	 */
	@Override
	public String getDescription() {
		return this.description;
	}

	/**
	 * @return generation data object type
	 */
	public String getType() {
		return this.type;
	}
	
	/**
	 * Get the model Id.
	 */
	@Override
	public String getModelId() {
		return this.templateId;
	}

	/**
	 * Get the generation data name
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Get the generation data title
	 */
	@Override
	public String getTitle() {
		return this.title;
	}

	/**
	 * Get the generation data revision
	 */
	@Override
	public String getRevision() {
		return this.revision;
	}

	/**
	 * Get the generation data owner
	 */
	@Override
	public String getOwner() {
		return this.owner;
	}

	/**
	 * Get the generation data creation date
	 */
	@Override
	public String getCreated() {
		return this.created;
	}
	
	/**
	 * Get the model title. Do not use to get the model name
	 */
	@Override
	public String getModelTitle() {
		return this.templateRepresentation == null ? null : this.templateRepresentation.getTitle();
	}

	/**
	 * Get the model revision. Do not use to get the model name
	 */
	@Override
	public String getModelRevision() {
		return this.templateRepresentation == null ? null : this.templateRepresentation.getRevision();
	}
	
	/**
	 * Get the model name. Do not use to get the model title
	 */
	@Override
	public String getModelName() {
		return this.templateRepresentation == null ? null : this.templateRepresentation.getName();
	}

	/**
	 * Get the document Id of the generation data document
	 */
	@Override
	public String getGeneratedDocumentId() {
		return this.dataObject.getTargetDocumentId();
	}

	/**
	 * Get the generated file name, generates one based on the report display name if not available yet
	 */
	@Override
	public String getFileName() {
		// A stored file name is returned as is. Otherwise one is built from the title, or the name
		// when the title is empty, with path separators, whitespace, quotes and other punctuation
		// each turned into an underscore, so "A/B c" becomes "A_B_c". If both title and name are
		// null this throws a NullPointerException.
		return this.generatedFileName == null
			? (this.title == null || this.title.isEmpty() ? this.name : this.title)
					.replaceAll("[\\\\\\s\\/\\\"\\#\\$\\@\\%\\*\\,\\?\\<\\>\\[\\]\\|\\:\\'\\&\\;\\(\\)\\=\\+\\u00B0\\^\\`\\{\\~\\}\\u00A4\\u00B5\\!\\u00A7]", "_")
			: this.generatedFileName;
	}

	/**
	 * @return Generated file extension
	 */
	@Override
	public String getFileExtension() {
		return this.generatedFileExtension;
	}
	
	/**
	 * Returns true if the model associated with the generation data needs post edition
	 * calculates once and keeps the result
	 */
	@Override
	public boolean needPostEdition() {
		// The boxed Boolean uses null to mean "not computed yet", so the model XML is checked at
		// most once per instance.
		if (this.needPostEdition == null) {
			this.needPostEdition = this.templateRepresentation == null ? false : ReportDataServices.needPostEdition(this.templateRepresentation.getXml());
		}
		return this.needPostEdition;
	}
	
	/**
	 * Get the template representation
	 * @return may be null
	 */
	@Override
	public CATRgnIReportTemplate getTemplate() {
		return templateRepresentation;
	}

	/**
	 * Get the number of parameters this generation data object was created with
	 */
	@Override
	public int getNumberOfParameters() {
		// The count is the number of keys in the stored input values, not the number of parameters
		// the template declares.
		return this.inputValues == null ? 0 : this.inputValues.size();
	}
	
	/**
	 * Get the configuration id of the report
	 * @return the configuration id or null if no configuration was set
	 */
	@Override
	public String getConfigurationId() {
		return this.configurationFilterId;
	}

	/**
	 * Get the values of a given parameter
	 * @param index
	 * @return
	 */
	@Override
	public List<String> getParameterValues(int index) {
		// Values are stored under the parameter index as a string key ("0", "1", ...). An index
		// with no entry makes getJsonArray return null and this throws a NullPointerException.
		return this.inputValues == null  ? Collections.emptyList()
				: inputValues.getJsonArray(String.valueOf(index)).getValuesAs(JsonString.class).stream().map(json -> json.getString()).collect(Collectors.toList());
	}
	
	/**
	 * Get the type name of a given parameter
	 * @param index
	 * @return
	 */
	@Override
	public String getParameterType(int index) {
		// The index is not checked against the template's parameters, so an out-of-range index
		// throws ArrayIndexOutOfBoundsException.
		return this.templateRepresentation == null ? null : this.templateRepresentation.getParameters()[index].getTypeName();
	}

	/**
	 * Test whether a given parameter is a PLM object
	 * @param index
	 * @return
	 */
	@Override
	public boolean isPLMObject (int index) {
		return this.templateRepresentation == null ? false : this.templateRepresentation.getParameters()[index].isPLMObject();

	}
	
	/**
	 * @return the output format identifier
	 */
	public String getTemplateId() {
		// This returns the output format id, not the template id; getModelId returns the template
		// id.
		return this.outputFormatId;
	}
	
	/**
	 * @return the id of the generation data object
	 */
	@Override
	public String getReportDataId() {
		return this.reportDataId;
	}
	
	/**
	 * Set the targetDocumentId
	 */
	@Override
	public void setGeneratedDocumentId(String targetDocumentId) {
		// Only objects without a reference id can have their target document id changed here.
		if (this.dataObject.getReferenceId()!=null) {
			throw new UnsupportedOperationException("Cannot update CATReportReference with this implementation");
		}
		this.dataObject.setTargetDocumentId(targetDocumentId);
	}

	/**
	 * @return the report data object as JSON
	 */
	@Override
	public JsonObject getReportGenerationDataObject() {
		return JsonUtil.getObject(this.dataObject.toString()) ;
	}

	@Override
	public String toString() {
		return String.format("GenerationDataInformationImpl reportDataId %s targetDocumentId %s", reportDataId, dataObject==null ? null : dataObject.getTargetDocumentId());
	}

	@Override
	public ConfigurationContext.FilterView getFilterView() {
		return this.filterView;
	}
	
	@Override
	public ConfigurationFilterInformation getFilterInformation() {
		// This is not cached; each call queries the configuration again and may return null.
		return ConfigurationServices.loadFilterInformation(this.context, getConfigurationId());
	}
	
}
