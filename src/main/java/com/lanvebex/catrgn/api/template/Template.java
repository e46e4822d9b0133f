package com.lanvebex.catrgn.api.template;

import com.lanvebex.catrgn.api.common.BusIdentification;
import com.lanvebex.catrgn.pervasive.json.JsonProvider;
import com.lanvebex.catrgn.pervasive.util.StreamUtil;
import com.lanvebex.catrgn.pervasive.util.StringUtil;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * POJO that is used for Template manipulation..
 */
public class Template extends BusIdentification {

	/** This const define the supported compression format */
	public static final String COMPRESSION_NONE = "none";
	/**
	 * Encoding applies base64 and gzip filters in that order through StreamUtil; decode passes the
	 * same order.
	 */
	public static final String COMPRESSION_GZIP_B64 = "gzip+b64";
	
	/**
	 * Starts as the shared immutable empty set and is replaced on first call to getAcceptedKeys;
	 * add nothing to it directly.
	 */
	private static Set<String> ACCEPTED_KEYS = Collections.emptySet();
	
	/** Encode the data with the given compression, unknown compressions leave it as is */
	public static String encode(String unEncodedData, String compression) throws IOException{
		// Null data or null compression returns the input unchanged; unknown compression names
		// also return it unchanged.
		String encodedData = unEncodedData;
		if(encodedData != null && compression != null){
			switch (compression) {
				case COMPRESSION_GZIP_B64:
					encodedData = encode(unEncodedData, StreamUtil.FILTER_BASE64, StreamUtil.FILTER_GZIP);
					break;
				case COMPRESSION_NONE:
				default:
					// data kept as is
			}
		}
		return encodedData;
	}
	/** Encode the data through the given filters */
	public static String encode(String unEcodedData, StreamUtil.Filter...filters) throws IOException {
		OutputStream bos = new ByteArrayOutputStream();
		// getBytes and toString use the platform default charset, so encode and decode must run
		// with the same default.
		try (InputStream encodedStream = new ByteArrayInputStream(unEcodedData.getBytes());
				OutputStream decodedData = StreamUtil.encode(bos, filters);){
				StreamUtil.writeAllFromStream(encodedStream, decodedData);
		}catch(IOException e) {
			throw e;
		}finally {
			bos.close();
		}
		// Read only once the encoding stream is closed so that all of it is written
		return bos.toString();
	}

	/** Get the encoded data and return the decoded string */
	public static String decode(String encodedData, String compression) throws IOException{
		String unEncodedData;
		// Unlike encode, empty data returns null here, not the empty string.
		if(!StringUtil.nullOrEmpty(encodedData) && compression != null){
			switch (compression) {
				case COMPRESSION_GZIP_B64:
					unEncodedData = decode(encodedData, StreamUtil.FILTER_BASE64, StreamUtil.FILTER_GZIP);
					break;
				case COMPRESSION_NONE:
				default:
					unEncodedData = encodedData;
			}
		}else{
			unEncodedData = null;
		}
		return unEncodedData;
	}
	/** Decode the data through the given filters */
	private static String decode(String encodedData, StreamUtil.Filter...filters) throws IOException {
		String result;
		try(OutputStream bos = new ByteArrayOutputStream();
				InputStream encodedStream = new ByteArrayInputStream(encodedData.getBytes());
				InputStream decodedData = StreamUtil.decode(encodedStream, filters);){
				StreamUtil.writeAllFromStream(decodedData, bos);
				result = bos.toString();
		}catch(IOException e) {
			throw e;
		}
		return result;
	}

	public static final Set<String> getAcceptedKeys(){
		// Filled lazily on first call; the check is not synchronized, so concurrent first calls
		// may each build a set.
		if(ACCEPTED_KEYS.isEmpty()) {
			ACCEPTED_KEYS = new HashSet<String>();
			ACCEPTED_KEYS.add("model");
			ACCEPTED_KEYS.addAll(BusIdentification.ACCEPTED_KEYS);
		}
		
		return ACCEPTED_KEYS;
	}

	/**
	 * Holds the template payload; data is kept in the form named by compression.
	 */
	static class Model implements JsonProvider{
		/** The data of the template, may be in encoded form depending of the compression attribut */
		public String data = "";
		public String inputTypes = "";
		/** Compression form, base on const available */
		public String compression = COMPRESSION_GZIP_B64; // Default compression
		/** Description of the inputs */
		private List<TemplateInput> inputs;

		public Model(){
			// Do nothing
		}

		public void setInputs(List<TemplateInput> inputs) {
			this.inputs = inputs;
		}

		public Model(String data, String inputTypes, String compression){
			this.data = data;
			this.inputTypes = inputTypes;
			this.compression = compression;
			if(this.compression == null){
				this.compression = COMPRESSION_GZIP_B64; // Default compression
			}
		}
		@Override
		public void addToJson(JsonObjectBuilder destinationBuilder) {
			// inputs stays null until withInputDetails is called, so by default no input details
			// reach the JSON.
			addProperty(destinationBuilder,"inputs", inputs); // Is updated with details if needed
			addProperty(destinationBuilder,"data", data);
			addProperty(destinationBuilder,"compression", compression);
		}

		/**
		 * Export writes inputTypes but not inputs, the reverse of addToJson.
		 */
		public JsonObject jsonForImportExport(){
			JsonObjectBuilder builder = Json.createObjectBuilder();
			addProperty(builder,"data", data);
			addProperty(builder,"compression", compression);
			addProperty(builder,"inputTypes", inputTypes);
			return builder.build();
		}
	}

	public Model model;
	/** Details of the inputs, given to the model only by withInputDetails */
	private List<TemplateInput> inputs = Collections.emptyList();

	public Template(){
		this.model = new Model();
		// Only this no-argument constructor forces the policy; the full constructor uses the given
		// one.
		this.policy = "Report Model"; // Force policy
	}
	
	public Template withInputDetails() {
		this.model.setInputs(this.inputs);
		return this;
	}

	/** Constructor */
	public Template(String type, String name, String revision, String id, String policy, String vault, String owner, String description, String status, String modelData, String inputTypes, String compression) {
		super(type, name, revision, id, policy, vault, owner, description, status);
		this.model = new Model(modelData,inputTypes,compression);
	}

	/** Constructor with the default compression */
	public Template(String type, String name, String revision, String id, String policy, String vault, String owner, String description, String status, String modelData, String inputTypes) {
		// Passing null compression makes Model fall back to gzip+b64.
		this(type, name, revision, id, policy, vault, owner, description, status, modelData, inputTypes, null); 
	}

	public void addInput(TemplateInput input){
		// The initial list is the immutable empty list, so a real list must replace it before the
		// first add.
		if(this.inputs.isEmpty()){
			this.inputs = new ArrayList<TemplateInput>();
		}
		this.inputs.add(input);
	}

	@Override
	public void addToJson(JsonObjectBuilder destinationBuilder){
		super.addToJson(destinationBuilder);
		addProperty(destinationBuilder,"model", model);
	}

	public JsonObject jsonForImportExport(){
		JsonObjectBuilder builder = Json.createObjectBuilder();
		super.addToJson(builder);
		if(this.model != null){
			builder.add("model",this.model.jsonForImportExport());
		}
		return builder.build();
	}


	public String getModelData(){
		return this.model.data;
	}

	public String getInputTypes() {
		return this.model.inputTypes;
	}

	public String decodeReportModelData(String compression) throws IOException {
		// Decodes with the given compression, not the one stored in the model.
		return decode(this.model.data, compression);
	}

	public String getCompression(){
		return this.model.compression;
	}
}
