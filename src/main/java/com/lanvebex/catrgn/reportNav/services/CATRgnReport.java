/*
 * Models one stored report object: its identity, the template representation and output-format
 * object named by its input information, and its input parameters. It also keeps a linked report
 * data object in the database in step with that state. The constructor resolves the template and
 * output-format details at once and makes sure a report data object exists holding the report and
 * template ids. Owner, revision, creation and generated-document details are loaded lazily by
 * database selects the first time a getter needs them. The status methods compare the input
 * parameters with the template's parameters and check access and timestamps, and toJson gathers
 * all of it into one JSON object.
 */
package com.lanvebex.catrgn.reportNav.services;

import com.lanvebex.catrgn.api.report.configuration_filter.ConfigurationContext;
import com.lanvebex.catrgn.api.services.ConfigurationServices;
import com.lanvebex.catrgn.api.services.ReportServices;
import com.lanvebex.catrgn.engine.report.generation.util.CATRgnReportTimestamp;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReport;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;
import com.lanvebex.catrgn.reportNav.services.interfaces.ConfigurationFilterInformation;
import com.lanvebex.catrgn.reportNav.services.interfaces.InputParameter;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.catrgn.services.util.misc.ReportDataObject;
import com.lanvebex.catrgn.services.util.misc.ReportDataServices;
import com.lanvebex.catrgn.services.util.misc.TypeListCache;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Relationship;
import matrix.util.MatrixException;

public class CATRgnReport implements CATRgnIReport {
	
	/**
	 * Shared services object; the database context below is taken from it, and
	 * setGeneratedDocumentId registers this report with it.
	 */
	private final CATRgnReportServices services;
	private final Context context;
	/**
	 * Source of the template id, output-format id, configuration id and target document id;
	 * setGeneratedDocumentId changes only the target document id.
	 */
	ReportInputInformation inputInfo;
	/**
	 * Read only by toJson, where a null value leaves its key out.
	 */
	String policy, current, project;

	final String reportId;

	private final String name, fileName;
	private final String title;
	private final String description;
	/**
	 * Cache for the four values that getReportAdditionalInfo loads in one select; null means not
	 * loaded, and after a failed select they stay null, so each getter tries again.
	 */
	private String created;
	private String revision;
	private String owner;
	private String type;

	/**
	 * Details of the output-format object (getTemplateId), not of the template representation,
	 * whose details come from the getModel* methods.
	 */
	private String templateName,templateTitle;
	private String templateType;
	private String templateRevision;
	
	/**
	 * Lazily loaded from the target document; they stay null while no target document id is set.
	 */
	private String generatedDocumentName;
	private String generatedDocumentTitle;
	private String generatedDocumentModified;

	private CATRgnIReportTemplate templateRepresentation;
	private List<InputParameter> parameters;
	/**
	 * Null or empty means not yet resolved; getReportDataId fills it from the database relation or
	 * by creating a new data object.
	 */
	private String reportDataId;

	public CATRgnReport(CATRgnReportServices services, String id, String name, String title, String description,ReportInputInformation inputInfo )
			throws ReportServiceException, UnreachableObjectException {
		// The context must be set before setInputInformation, which runs database selects and may
		// create or save the report data object.
		this.services = services;
		this.context = services.context;
		this.reportId = id;
		this.name = name;
		this.title = title;
		// Uses the title, or the name when the title is null or empty, and replaces whitespace,
		// slashes, quotes and the listed punctuation each with an underscore, e.g. "Q1 report: v2"
		// becomes "Q1_report__v2".
		this.fileName = ((title!=null && !title.isEmpty()) ? title : name).replaceAll("[\\\\\\s\\/\\\"\\#\\$\\@\\%\\*\\,\\?\\<\\>\\[\\]\\|\\:\\'\\&\\;\\(\\)\\=\\+\u00B0\\^\\`\\{\\~\\}\u00A4\u00B5\\!\u00A7]", "_");
		this.description = description;
		setInputInformation(inputInfo);
	}
	
	@Override
	public String getId() {
		return this.reportId;
	}

	@Override
	public String getName() {
		return this.name;
	}
	
	/**
	 * Lazy getter: the first call loads owner, revision, creation and type together, so later
	 * calls for any of the four need no further select.
	 */
	public String getCreated() {
		if(created==null)
			getReportAdditionalInfo();
		return this.created;
	}

	public String getRevision() {
		if(this.revision==null)
			getReportAdditionalInfo();
		return this.revision;
	}
	
	public String getOwner() {
		if(this.owner==null)
			getReportAdditionalInfo();
		return this.owner;
	}
	
	public String getType() {
		if(this.type==null)
			getReportAdditionalInfo();
		return this.type;
	}

	/**
	 * Loads all four values in one select; a failure is only logged, so callers get null.
	 */
	private void getReportAdditionalInfo(){
		try {
			final BusinessObjectWithSelect bows = MatrixUtils.boSelect(context, this.reportId, new String[] {"owner", "revision", "originated.generic", "type"});
			this.owner = bows.getSelectData("owner");
			this.revision = bows.getSelectData("revision");
			this.created = bows.getSelectData("originated.generic");
			this.type = bows.getSelectData("type");
		} catch (MatrixException mex) {
			Logger.error("Cannot get report additional info", mex);
		}
	}
	
	@Override
	public String getFileName() {
		return this.fileName;
	}
	
	/**
	 * Reads the Title of the object reached through the output format's Active Version relation
	 * and derives the extension from it as a file name; returns null when the select fails.
	 */
	public String getFileExtension() {
		try {
			final File file = new File(new BusinessObject(getTemplateId()).select(context, "from[Active Version].to.attribute[Title]"));
			return ReportServices.getGeneratedFileExtension(file);
		} catch (MatrixException mex) {
			Logger.error("Cannot get report file extension", mex);
			return null;
		}
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	/**
	 * Order matters: inputInfo and parameters must be assigned before the report data lookup at
	 * the end, because creating a data object runs applyTo, which reads the output-format id and
	 * the parameter list.
	 */
	private void setInputInformation(ReportInputInformation inputInfo) throws ReportServiceException,UnreachableObjectException {
		
		this.inputInfo = inputInfo;

		final String templateId = inputInfo.getTemplateId();
		// With no template id the representation stays null, so getModel* return null and
		// getReportStatus sees zero template parameters.
		if (templateId != null) {
			try {
				this.templateRepresentation = ReportServices.getTemplateRepresentation(services.requestInfo, templateId);
			} catch (ReportServiceException rse) {
				throw new ReportServiceException("Cannot read Template representation", rse);
			}
		}

		final String outputFormatId = inputInfo.getOutputFormatId();
		if (outputFormatId != null) {
			try {
				// Output-format details are read in a single select; any failure ends construction
				// with a ReportServiceException.
				final BusinessObjectWithSelect bows = MatrixUtils.boSelect(context, outputFormatId, new String[] {"attribute[Title]", "name", "type", "revision"});
				this.templateName = bows.getSelectData("name");
				this.templateTitle = bows.getSelectData("attribute[Title]");
				this.templateType = bows.getSelectData("type");
				this.templateRevision = bows.getSelectData("revision");
			} catch (MatrixException mex) {
				throw new ReportServiceException(mex.toString(), mex);
			}
		}

		this.parameters = inputInfo.getParameters();
		// Looking up the data object creates it if none exists; an existing one missing its report
		// or template id is overwritten with this report's current state.
		final JsonObject json = getReportGenerationDataObject(true);
		if (json.containsKey("reportId") == false || json.containsKey("templateId") == false) {
			saveReportDataObject();
		}
	}
	
	public CATRgnIReportTemplate getTemplate() {
		return templateRepresentation;
	}
	
	@Override
	public String getModelId() {
		return (this.templateRepresentation == null) ? null : this.templateRepresentation.getId();
	}
	
	@Override
	public String getModelName() {
		return (this.templateRepresentation == null) ? null : this.templateRepresentation.getName();
	}

	@Override
	public String getModelTitle() {
		return (this.templateRepresentation == null) ? null : this.templateRepresentation.getTitle();
	}

	public String getModelRevision() {
		return (this.templateRepresentation == null) ? null : this.templateRepresentation.getRevision();
	}

	/**
	 * Returns the output-format id, not the template representation id (see getModelId).
	 */
	@Override
	public String getTemplateId() {
		return inputInfo.getOutputFormatId();
	}
	
	@Override
	public String getTemplateName() {
		return templateName;
	}

	@Override
	public String getTemplateTitle() {
		return templateTitle;
	}
	
	public String getTemplateRevision() {
		return templateRevision;
	}
	
	public String getTemplateType() {
		return templateType;
	}
	
	public List<InputParameter> getParameters() {
		return this.parameters;
	}

	@Override
	public int getNumberOfParameters() {
		return this.parameters.size();
	}
	
	@Override
	public String getParameterName(int i) {
		return this.parameters.get(i).getName();
	}

	@Override
	public List<String> getParameterValues(int i) {
		return this.parameters.get(i).getValues();
	}

	@Override
	public String getParameterType(int i) {
		return this.parameters.get(i).getTypeName();
	}
	
	@Override
	public boolean isPLMObject(int i) {
		return this.parameters.get(i).isPLMObject();
	}

	@Override
	public String getGeneratedDocumentId() {
		return inputInfo.getTargetDocumentId();
	}
	
	/**
	 * Stores the id as a physical id; a null id keeps the current target but still registers the
	 * report with the services.
	 */
	public void setGeneratedDocumentId(String id) throws ReportServiceException {
		if(id!=null) {
			try {
				id = MatrixUtils.getPhysicalId(context, id);
			} catch (MatrixException mex) {
				throw new ReportServiceException("Failed to set generated document ID",mex);
			}
			inputInfo.setTargetDocumentId(id);
		} 
		services.putReportGeneratedDocument(this);
	}

	public String getGeneratedDocumentName(){
		if(generatedDocumentName==null)
			getGeneratedDocumentInfo();
		return generatedDocumentName;
	}
	
	public String getGeneratedDocumentTitle(){
		if(generatedDocumentTitle==null)
			getGeneratedDocumentInfo();
		return generatedDocumentTitle;
	}
	
	public String getGeneratedDocumentModified(){
		if(generatedDocumentModified==null)
			getGeneratedDocumentInfo();
		return generatedDocumentModified;
	}
	
	/**
	 * Does nothing without a target document id; a failed select is logged and the fields stay
	 * null.
	 */
	private void getGeneratedDocumentInfo() {
		if(getGeneratedDocumentId()!=null) {
			try {
				final BusinessObjectWithSelect bows = MatrixUtils.boSelect(context, getGeneratedDocumentId(), new String[] {"name", "modified", "attribute[Title]"});
				this.generatedDocumentName = bows.getSelectData("name");
				this.generatedDocumentModified = bows.getSelectData("modified");
				this.generatedDocumentTitle = bows.getSelectData("attribute[Title]");
			} catch (MatrixException mex) {
				Logger.error("getGeneratedDocumentInfo failure", mex);
			}
		}
	}

	@Override
	public String getConfigurationId() {
		return inputInfo.getConfigId();
	}
	
	public ConfigurationContext.FilterView getFilterView() {
		return inputInfo.getFilterView();
	}
	
	/**
	 * Decided from the template XML, so the report must have been built with a template id.
	 */
	public boolean needPostEdition() {
		return ReportDataServices.needPostEdition(templateRepresentation.getXml());
	}

	/**
	 * Resolving the data id may create the data object first; the flag is passed to toJsonObject,
	 * and only construction asks for the full form.
	 */
	private JsonObject getReportGenerationDataObject(boolean all) {
		final ReportDataObject rdo = ReportDataServices.getReportDataObject(context, getReportDataId());
		return rdo.toJsonObject(all);
	}
	
	public JsonObject getReportGenerationDataObject() {
		return getReportGenerationDataObject(false);
	}
	
	/**
	 * False unless both a target document and a data object id exist; a timestamp failure is
	 * logged and also gives false.
	 */
	public boolean isUpToDate() {
		final String rdi = getReportDataId();
		if(inputInfo.getTargetDocumentId()!=null && rdi!=null && !rdi.isEmpty()) {
			try {
				return CATRgnReportTimestamp.isUpToDate(services.requestInfo, context, this);
			} catch (ReportServiceException e) {
				Logger.warn("Failed to get report timestamp", e);
			}
		}
		return false;
	}
	
	/**
	 * Gathers the model id, output-format id, target document id if set, and every value of each
	 * PLM-object parameter; any null id, any access check with mask 0 that fails, or any exception
	 * makes the report invisible.
	 */
	public boolean isVisible() {
		final List<String> ids = new ArrayList<>();
		ids.add(this.getModelId());
		ids.add(this.getTemplateId());
		if(this.getGeneratedDocumentId()!=null)
			ids.add(this.getGeneratedDocumentId());
		for(InputParameter ip : parameters) {
			if(ip.isPLMObject()) {
				ids.addAll(ip.getValues());
			} 
		}
		for(String id : ids) {
			try {
				if(id==null || !new BusinessObject(id).checkAccess(context, (short) 0 ) )
					return false;
			} catch (MatrixException mex) {
				Logger.error(mex.toString(), mex);
				return false;
			}
		}
		return true;
	}

	@Override
	public String getReportDataId(){
		if(reportDataId==null || reportDataId.isEmpty()) {
			reportDataId = basicGetReportDataId();
			if(reportDataId==null || reportDataId.isEmpty()) {
				createReportDataObject();
			}
		} 
		return reportDataId;
	}
	
	/**
	 * Creates the data object when none is linked, otherwise overwrites the linked one with the
	 * current state.
	 */
	void updateReportDataObject(){
		if(reportDataId==null || reportDataId.isEmpty())
			reportDataId = basicGetReportDataId();
		if(reportDataId==null || reportDataId.isEmpty()) {
			createReportDataObject();
		} else {
			saveReportDataObject();
		}
	}
	
	private String basicGetReportDataId(){
		try {
			// Follows RGNReportDataRelation from the report to the physical id of the data object;
			// an error is logged and gives null.
			final String pid = new BusinessObject( this.reportId ).select(context, "from[RGNReportDataRelation].to.physicalid");
			return pid;
		} catch (MatrixException mex) {
			Logger.error("CATRgnReport.basicGetReportDataId failure",mex);
		}
		return null;
	}

	/**
	 * A new data object is filled from this report and created against reportId; the returned id
	 * becomes the cached data id.
	 */
	private void createReportDataObject(){
		try {
			final ReportDataObject rdo = new ReportDataObject();
			applyTo(rdo);
			this.reportDataId = rdo.createInDb(context, this.reportId);
		} catch (ReportServiceException e) {
		}
	}
	
	/**
	 * Loads the object named by the cached id, copies the current state into it and saves it.
	 */
	private void saveReportDataObject(){
		try {
			final ReportDataObject rdo = ReportDataServices.getReportDataObject(context, this.reportDataId);
			applyTo(rdo);
			rdo.saveToDb(context);
		} catch (ReportServiceException e) {
		}
	}

	/**
	 * Copies the state into the data object: the template id slot gets the model id and the
	 * output-format slot gets getTemplateId. Getting the file extension runs a database select.
	 */
	public void applyTo(ReportDataObject rdo) {
		rdo.setReferenceId(this.reportId);
		rdo.setTemplateId(getModelId());
		rdo.setOutputFormatId(getTemplateId());
		rdo.setGeneratedFileName(getFileName());
		rdo.setGeneratedFileExtension(getFileExtension());
		rdo.setConfigurationFilterId(getConfigurationId());
		rdo.setTargetDocumentId(getGeneratedDocumentId());
		final List<InputParameter> inputs = this.getParameters();
		// Keys the values by parameter position, e.g. two parameters give {0: first's values, 1:
		// second's values}.
		final Map<Integer, List<String> > inputValues = IntStream.range(0,  inputs.size()).boxed().collect(Collectors.toMap(Function.identity(), i -> inputs.get(i).getValues()));
		rdo.setInputValues(inputValues);
	}
	
	/**
	 * With no template the count is zero, so any report with parameters is IncompatibleParameters;
	 * e.g. 2 inputs against 3 template parameters also gives IncompatibleParameters.
	 */
	public ReportStatus getReportStatus() {
		final CATRgnIReportTemplate template = getTemplate();
		final CATRgnIReportTemplate.TemplateParameter[] templateParameters = (template==null) ? new CATRgnIReportTemplate.TemplateParameter[0] : template.getParameters();
		return (getNumberOfParameters()==templateParameters.length) ? getParametersStatus(templateParameters) : ReportStatus.IncompatibleParameters;
	}

	/**
	 * Compares parameters position by position; the first mismatch decides, and only when all
	 * match does the timestamp choose UpToDate or NotUpToDate.
	 */
	private ReportStatus getParametersStatus(CATRgnIReportTemplate.TemplateParameter[] templateParameters) {
		for(int i=0; i<templateParameters.length; i++) {
			final InputParameter ip = this.parameters.get(i);
			final CATRgnIReportTemplate.TemplateParameter p = templateParameters[i];
			final String inputTypeName = ip.getTypeSimpleName();
			final String templateTypeName = p.getTypeSimpleName();
			// Every PLM value must still be selectable, and the template type must equal the input
			// type or be checked as kind of it; other parameters need identical simple type names.
			if( ip.isPLMObject() ) {
				final boolean bRelationship = p.isRelationship();
				for (String parameterId : getParameterValues(i)) {

					try {
						// an empty selection means the object is missing or unreadable
						if(((bRelationship) ?
								new Relationship(parameterId).select(context, new String[] {"type", "name", "from.name", "to.name"}) :
									new BusinessObject(parameterId).select(context, new String[] {"type", "name", "type"})).isEmpty()) {
								return ReportStatus.IncompatibleParameters;
							}
					} catch (MatrixException e) {
						return ReportStatus.IncompatibleParameters;
					}
				}
				try {
					// Equal names skip the kind-of lookup; a lookup error gives Unexpected rather
					// than IncompatibleParameters.
					if(!templateTypeName.equals(inputTypeName) && !TypeListCache.typeIsKindOf(context, bRelationship,  templateTypeName, inputTypeName)) {
						return ReportStatus.IncompatibleParameters;
					}
				} catch (MatrixException mex) {
					Logger.error("Failed to test "+templateTypeName, mex);
					return ReportStatus.Unexpected;
				}
			} else {
				if(!inputTypeName.equals(templateTypeName)) {
					return ReportStatus.IncompatibleParameters;
				}
			}
		} 
		return isUpToDate() ? ReportStatus.UpToDate : ReportStatus.NotUpToDate;
	}
	
	@Override
	public GenerationStatus getGenerationStatus() {
		// Resolving the data id here may create the data object.
		return	ReportDataServices.getGenerationStatus( context, getReportDataId() );
	}
	
	@Deprecated
	public JsonObject toJson() {
		final JsonObjectBuilder job = Json.createObjectBuilder();
		basicAddToObject(job, "physicalid", getId());
		basicAddToObject(job, "type", getType());
		basicAddToObject(job, "policy", policy);
		basicAddToObject(job, "current", current);
		basicAddToObject(job, "project", project);
		basicAddToObject(job, "name", getName());
		basicAddToObject(job, "fileName", getFileName());
		basicAddToObject(job, "title", getTitle());
		basicAddToObject(job, "description", getDescription());
		basicAddToObject(job, "created", getCreated());
		basicAddToObject(job, "revision", getRevision());
		basicAddToObject(job, "owner", getOwner());
		basicAddToObject(job, "templateId", getModelId());
		basicAddToObject(job, "templateName", getModelName());
		basicAddToObject(job, "templateTitle", getModelTitle());
		if(getTemplate()!=null) {
			job.add("template", getTemplate().toJson());
		}
		basicAddToObject(job, "ofId", getTemplateId());
		basicAddToObject(job, "ofName", getTemplateName());
		basicAddToObject(job, "ofTitle", getTemplateTitle());
		basicAddToObject(job, "ofType", getTemplateType());
		basicAddToObject(job, "ofRevision", getTemplateRevision());
		job.add("inputInfo", inputInfo.toJson());
		basicAddToObject(job, "genDocId", getGeneratedDocumentId());
		basicAddToObject(job, "genDocName", getGeneratedDocumentName());
		basicAddToObject(job, "genDocTitle", getGeneratedDocumentTitle());
		basicAddToObject(job, "genDocModified", getGeneratedDocumentModified());
		basicAddToObject(job, "configId", getConfigurationId());
		job.add("needPostEdition", needPostEdition());
		job.add("isUpToDate", isUpToDate());
		job.add("isVisible", isVisible());
		basicAddToObject(job, "reportDataId", getReportDataId());
		job.add("generationData", getReportGenerationDataObject());
		basicAddToObject(job,  "reportStatus", getReportStatus().toString());
		basicAddToObject(job,  "generationStatus", getGenerationStatus().status().toString());

		return job.build();
	}
	
	@Override
	public String toString() {
		// Reads the fields directly, so it triggers no lookups; reportDataId may print as null
		// before it is resolved.
		return String.format("CATRgnReport reportId %s reportDataId %s targetDocumentId %s", reportId, reportDataId,(inputInfo == null) ? null : inputInfo.getTargetDocumentId() );
	}

	private void basicAddToObject(JsonObjectBuilder job, String fieldName, String value) {
		if (value != null)
			job.add(fieldName, value);
	}

	/**
	 * Loads the filter information for the configuration id given in the input information.
	 */
	public ConfigurationFilterInformation getFilterInformation() {
		return ConfigurationServices.loadFilterInformation(context, getConfigurationId());
	}
}
