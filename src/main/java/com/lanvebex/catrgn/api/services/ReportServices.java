package com.lanvebex.catrgn.api.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.ZipUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.CATRgnIReportTemplate;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipFile;

import matrix.util.MatrixException;

/**
 * Services handling report models. 
 * 
 *
 */
public class ReportServices {
	
	/**
	 * Retrieve the HTML file used to preview the generated file
	 * @param connectorConfiguration
	 * @return
	 */
	public static File getPreviewOutputFormat(ConnectorConfigurationItf connectorConfiguration) {
		// Templates sit in a "templates" folder beside the connectors directory, not inside it.
		File connectorDirectory = new File(connectorConfiguration.getConnectorsDirectory()).getParentFile();
		return new File(new File(connectorDirectory, "templates"), "preview.html");
	}
	
	public static File getPublicOutputFormatDirectory(ConnectorConfigurationItf connectorConfiguration) {
		File connectorDirectory = new File(connectorConfiguration.getConnectorsDirectory()).getParentFile();
		return new File(new File(connectorDirectory, "templates"), "public");
	}

	public static File getPublicOutputFormat(ConnectorConfigurationItf connectorConfiguration, String templateName) throws ReportServiceException {
		// Names containing ".." are refused so the lookup cannot leave the public templates
		// directory.
		if (templateName==null || templateName.contains("..")) {
			throw new ReportServiceException("Invalid Output Format Name");
		}
		File templateFile = new File (getPublicOutputFormatDirectory(connectorConfiguration), templateName);
		if (!templateFile.exists()) {
			throw new ReportServiceException("Output Format library does not exist: " + templateName);
		}
		return templateFile;
	}
	
	/**
	 * Method to retrieve extension of the generated file. In case of zip file, it tries to see if it contains the actual file type
	 * @param generatedReportFile
	 * @return
	 */
	public static String getGeneratedFileExtension(File generatedReportFile) {
		return getGeneratedFileExtension(generatedReportFile.getName());
	}
	
	/**
	 * Method to retrieve extension of the generated file. In case of zip file, it tries to see if it contains the actual file type
	 * @param fileName
	 * @return
	 */
	public static String getGeneratedFileExtension(String fileName ) {
		// With no dot, p is -1 and the whole name is returned. For "report.docx.zip" the inner
		// "docx" is returned; a bare "a.zip" gives "zip".
		int p = fileName .lastIndexOf(".");
		String extension = fileName.substring(p+1);

		if (extension.equalsIgnoreCase("zip")) { 
			// If it was a zip file
			int q = fileName .lastIndexOf(".",p-1);
			if (q >= 0) {
				extension = fileName.substring(q+1, p);
			}
		}
		return extension ;
	}
	
	public static String unzipFile(String zipFileName, File connectorTmpDirectory, String preferedExtension) throws ReportServiceException {
		File zipFile = new File(zipFileName);
		// Files are extracted into a folder named after the archive CRC, so an unchanged archive
		// reuses its earlier extraction.
		File extractDirectory = new File(connectorTmpDirectory, String.valueOf(getFileCRC(zipFile)));
		// A CRC of 0 also marks a read failure, so that folder is never reused; delete only
		// succeeds when the folder is empty.
		if (extractDirectory.exists() && extractDirectory.getName().equals("0")) {
			extractDirectory.delete();
		}
		if (!extractDirectory.exists()) {
			if (!extractDirectory.mkdir())  throw new ReportServiceException("Cannot create template unzip directory");
			try (ZipFile file = new ZipFile(zipFile);) {
				ZipUtil.unzipAllFiles(file, extractDirectory);
			} catch (IOException e) {
				throw new ReportServiceException("Cannot read template zip file", e);
			}
		}
		// The extension is used inside a regex unescaped, and the first match in list order is
		// returned.
		String[] files =extractDirectory.list((dir,name) -> name.matches("(?i).+\\." + preferedExtension));   //case insensitive
		if (files.length==0) {
			throw new ReportServiceException(String.format("No File found with extension '%s' in template", preferedExtension));
		}
		return new File(extractDirectory, files[0]).getAbsolutePath();
	}

	/** Method to get information on a given template
	 * @param templateName
	 * @param dataXML
	 * @return
	 */
	public static TemplateInformation getTemplateInformation (String templateName, String dataXML) {
		return new TemplateInformation(templateName, dataXML);
	}

	public static CATRgnIReportTemplate getTemplateRepresentation(RequestNfo info, String templateId) throws ReportServiceException {
		try {
			return new CATRgnIReportTemplateImpl(info, templateId);
		} catch (MatrixException e) {
			throw new ReportServiceException("Unreachable template, the object may have been deleted", e);
		}
	}

	private static int getFileCRC(File f) {
		try (FileInputStream fis = new FileInputStream(f);
				) {
			byte[] buffer = new byte[1024];
			CRC32 crc = new CRC32();
			int bytesRead;
			while ((bytesRead = fis.read(buffer)) != -1) {
				crc.update(buffer, 0, bytesRead);
			}
			// The CRC is masked to a non-negative int so the folder name never starts with a minus
			// sign.
			return (int) (crc.getValue() & 0x7FFFFFFF);
		} catch (IOException e) {
			return 0;
		}
	}

}
