package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.otscript.report.model.DocLibraryException;
import com.lanvebex.catrgn.otscript.report.model.DocModelLibraryXml;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.report.modeller.documentmodel.Document;
import com.lanvebex.catrgn.report.modeller.documentmodel.variable.DocumentParameter;
import com.lanvebex.catrgn.report.modeller.xml.XmlWriter;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.transform.TransformerConfigurationException;

import matrix.util.StringList;

import org.xml.sax.SAXException;

/**
 * Encapsulate {@link Document} object and provide information about the template input parameter
 * 
 */
public class TemplateInformation {

	/**
	 * Exception message
	 */
	private final static String EXCEPTION_MESSAGE = "Cannot load template information for name '%s': %s";
	
	/**
	 * Report Model Data Encoding
	 */
	final static private String REPORT_MODEL_DATA_ENCODING = "UTF-8";
	
	
	/************************************************************************************
	 *	ATTRIBUTES 
	 ***********************************************************************************/
	/** Holds information about input parameter of the given report template */
	private List<TemplateInputInformation> inputs = Collections.emptyList();
	/** Holds input parameter variable types */
	private String inputTypes = "";
	/** Holds input parameter variables types separated by comma */
	private String templateInputTypes = "";

	/** Holds input parameter variable types separated by comma */
	@Deprecated
	private StringList reportModelInputTypes = StringList.EMPTY;

	/** Holds report model xml data */
	private String reportModelData = null;

	/** Name given to an empty model when no name is provided */
	@Deprecated
	private static final String DEFAULT_REPORT_MODEL_NAME = "Report Model";


	/********************************************************************************
	 * 			CONSTRUCTOR
	 ********************************************************************************/
	/**
	 * Constructor 
	 * @param name - model name
	 * @param reportModelData - report model data 
	 */
	public TemplateInformation(String name, String reportModelData) {
		// A null model is treated as empty text, so parseData builds an empty document rather than
		// failing on getBytes.
		if (reportModelData == null) reportModelData = "";

		// Every checked failure while parsing is logged and rethrown unchecked, so a caller never
		// receives a half-built object.
		try {
			// parseData runs first because it may already set reportModelData; loadInformation
			// then only serializes the document when that field is still null.
			loadInformation( parseData(name, reportModelData ));
		}
		catch (UnsupportedEncodingException e){
			 String msgdetail = String.format(EXCEPTION_MESSAGE , name,  "Cannot read template xml due to unsupported encoding issue");
			 Logger.error(msgdetail, new Object[] {e });
			 throw new RuntimeException(msgdetail, e);
		}
		catch (DocLibraryException e) {
			String msgdetail = String.format(EXCEPTION_MESSAGE , name,  "Cannot read template xml because of missing library");
			Logger.error(msgdetail, new Object[] {e });
			throw new RuntimeException(msgdetail, e);
		} 
		catch (IOException e) {
			String msgdetail = String.format(EXCEPTION_MESSAGE , name,  "Cannot read template xml");
			Logger.error(msgdetail, new Object[] {e });
			throw new RuntimeException(msgdetail, e);
		}
	}

	/********************************************************************************
	 * 			CONSTRUCTOR
	 ********************************************************************************/
	/**
	 * Constructor 
	 * @param document - {@link Document} object of the template
	 */
	public TemplateInformation(Document document) {
		// reportModelData is null here, so loadInformation always serializes the given document to
		// XML.
		loadInformation(document);
	}	

	/********************************************************************************
	 * 			GETTERS
	 ********************************************************************************/
	/**
	 * This method returns the report model data in xml format related to this template
	 * @return the report model xml data
	 */
	public String getReportModelData() {
		// This stays empty when the constructor was given null or empty model text; empty data and
		// an empty model name yield a document called "Report Model".
		return reportModelData;
	}

	
	/**
	 * This method returns list of {@link TemplateInputInformation} 
	 * which hold the input parameter information of the template
	 * @return list of TemplateInputInformation
	 */
	public List<TemplateInputInformation> getInputInformation() {
		return inputs;
	}

	/**
	 * The method returns the template input types
	 * @return the input parameters separated by comma, each one as
	 * name:label:type with an optional ":cardinality" when cardinality is positive
	 */
	public String getInputTypes() {
		return inputTypes;
	}
	
	/**
	 * The method returns the simple type names separated by comma
	 * @return comma separated values of the input parameter type names
	 */
	public String getTemplateInputTypes() {
		return templateInputTypes;
	}

	/**
	 * The method returns the simple type names of the input parameters
	 * @return the list of input parameter simple type names
	 */
	@Deprecated
	public StringList getReportModelInputTypes() {
		return reportModelInputTypes;
	}

	public CATRgnIReportTemplate.TemplateParameter [] getTemplateParameters(RequestNfo req) {

		// With empty model data no parameters are returned, even if the document has any.
		if (getReportModelData().isEmpty())
			return new CATRgnIReportTemplate.TemplateParameter [] {};

		// This local list shadows the field; it is read through the getter so it matches what
		// callers see.
		List<TemplateInputInformation> inputs = getInputInformation();
		CATRgnIReportTemplate.TemplateParameter [] ret = new CATRgnIReportTemplate.TemplateParameter [inputs.size()];
		int i = 0;
		for (TemplateInputInformation input : inputs) {
			// One wrapper per input, kept in the same order as the document parameters.
			ret[i++] = new TemplateParameterImpl(input, req);
		}
		return ret;
	}

	/**
	 * Sets reportModelData as a side effect: the given text when the named model is found, or
	 * freshly serialized XML of the first model otherwise.
	 */
	private Document parseData(String name, String reportModelData) throws DocLibraryException, IOException {
		Document ret = null;
		// The UTF-8 length is checked rather than the string, but both are zero only for the empty
		// string.
		byte [] model_content = reportModelData.getBytes(REPORT_MODEL_DATA_ENCODING);

		// Empty model content: return an empty document instead of parsing
		if (model_content.length == 0) {
			String actualName = StringUtil.nullOrEmpty(name) ? DEFAULT_REPORT_MODEL_NAME : name;
			return new Document(actualName);
		}
	
		// The stream is closed by try-with-resources once the library has been read.
		try (InputStream in = new ByteArrayInputStream(model_content)) {
			DocModelLibraryXml doclib = new DocModelLibraryXml(in);
			ret = doclib.getDocument(name);
			// A name that matches no model falls back to the first model, so the caller's name
			// still applies to the result.
			if (ret == null) { // doclib read but requested model not found
				if (doclib.getModels().isEmpty())
					throw new DocLibraryException("Model library has been parsed but there was not any model found");
				// take the first one found and change its name upon "name"
				ret = doclib.getModels().iterator().next();
				// The first model is renamed only when a name was given; otherwise it keeps its
				// own name.
				if (!StringUtil.nullOrEmpty(name)) ret.setName(name);
				// The given text may hold several models, so only the chosen one is written back
				// as the stored data.
				loadReportModelData(ret); // set the returned model as reportModelData
			} else
				this.reportModelData = reportModelData; // requested model found, keep the given data
		}
		return ret;
	}
	
	
	/**
	 * REPORT MODEL
	 * This method loads report model information of the given document object
	 * @param document
	 */
	private void loadInformation( Document document ) {
		//report model
		if (reportModelData == null)//could be collected previously 
			loadReportModelData(document); 

		// get input parameter data
		List<DocumentParameter> documentParameters = document.getDocumentParameters();
		// With no parameters the defaults stay: an empty input list and empty type strings.
		if(!documentParameters.isEmpty())
			loadInputParameters(documentParameters);
	}

	/**
	 * this method sets the reportModelData var with the xml version 
	 * of the document object given as parameter
	 * @param document
	 */
	@Deprecated
	private void loadReportModelData(Document document) {
		// Both catch branches wrap the failure unchecked, so the constructors declare no
		// exceptions from serializing.
		try {	
			reportModelData = getXML(document);
		} catch (UnsupportedEncodingException e) {
			String msgdetail = String.format(EXCEPTION_MESSAGE , document.getName(), "Cannot get template xml due to unsupported encoding issue");
			Logger.error(msgdetail, new Object[] {e });
			throw new RuntimeException(msgdetail, e);

		} catch (Exception e) {
			String msgdetail = String.format(EXCEPTION_MESSAGE , document.getName(), "Cannot get template xml");
			Logger.error(msgdetail, new Object[] {e });
			throw new RuntimeException(msgdetail, e);
		}
	}

	/**
	 * INPUT PARAMETER INFORMATION
	 * this method generates the inputs list of the given documentParameters list
	 * Also inputTypes and reportModelInputTypes vars
	 * @param documentParameters the documentParameters list to parse
	 */
	private void loadInputParameters( List<DocumentParameter> documentParameters) {
		//input information
		inputs = new ArrayList<>(documentParameters.size());
		// Parameter order is kept, so the comma-joined strings line up with the inputs list.
		for (DocumentParameter parameter : documentParameters) {
			String  name = parameter.getName();
			String  label = parameter.getLabel();
			String  typeName = parameter.getTypeName();
			int cardinality = parameter.getCardinality();
			inputs.add(new TemplateInputInformation(name , label,typeName , cardinality ));
		}

		//	inputs = name:label:type[:cardinality],name:label:type[:cardinality],...
		inputTypes = inputs.stream()
				.map(inputInformation ->  inputInformation.toInputTypesFormat())
				.collect(Collectors.joining(","));

		// report model input types
		reportModelInputTypes = new StringList(
				inputs.stream()
				.map(inputInformation ->  inputInformation.getTypeSimpleName())
				.collect(Collectors.toList()));
		
		// templateInputTypes 
		templateInputTypes =  reportModelInputTypes.join(",");
		
	}

	/**
	 * this method returns a xml String based on given document parameter 
	 * @param document - to parse
	 * @return the xml String
	 * @throws SAXException
	 * @throws TransformerConfigurationException
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 */
	@Deprecated
	private String getXML(Document document) throws SAXException, TransformerConfigurationException,
	IOException, UnsupportedEncodingException {
		// The writer takes a list, so the single document is wrapped in a one-element list.
		ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		new XmlWriter().write(Collections.<Document>singletonList(document), baos);
		baos.close();
		// Decoded with the same UTF-8 encoding used when parsing, so a serialize then parse round
		// trip keeps the text.
		return new String(baos.toByteArray(), REPORT_MODEL_DATA_ENCODING);
	}
}
