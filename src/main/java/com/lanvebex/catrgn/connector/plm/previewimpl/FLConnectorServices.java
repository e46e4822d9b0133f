/*
 * Renders a functional or logical 2D main view of a PLM object as an SVG image. getMainViewImage
 * reads the object's own attributes with print bus and its two-level structure with expand bus. It
 * wraps both TCL results through TclWrapper and lets FLPreviewModel build and lay out a node tree.
 * Drawing happens twice: first into a bounds collector and a vector recorder, then the recording
 * is replayed into an SvgGc sized from those bounds. Embedded images come either from the icon
 * folder on disk or from files checked out of business objects through getFileStream, which
 * RgnPreviewContentAccess also uses.
 */
package com.lanvebex.catrgn.connector.plm.previewimpl;

import com.lanvebex.catrgn.connector.plm.services.EnoviaObject;
import com.lanvebex.catrgn.connector.plm.services.MqlBuilder;
import com.lanvebex.catrgn.connector.plm.services.PLMConnectorServices;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclArray;
import com.lanvebex.catrgn.pervasive.parsing.tcl.TclParser;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData;
import com.lanvebex.elorn.imagemisc.BaseImageResolver;
import com.lanvebex.elorn.ngc.CompositeGc;
import com.lanvebex.elorn.ngc.Gc;
import com.lanvebex.elorn.ngc.GcBounds;
import com.lanvebex.elorn.ngcawt.AwtTextMetric;
import com.lanvebex.elorn.ngcsvg.SvgGc;
import com.lanvebex.elorn.vg.VgGc;
import com.lanvebex.elorn.vg.VgInterpreter;
import com.lanvebex.system_cockpit.fl.preview.PreviewEntry;
import com.lanvebex.system_cockpit.fl.preview.PreviewIEntry;
import com.lanvebex.system_cockpit.fl.preview.PreviewIModel;
import com.lanvebex.system_cockpit.fl.preview.defaultimpl.FLPreviewModel;
import com.lanvebex.system_cockpit.fl.preview.model.Node;
import com.matrixone.apps.domain.util.MqlUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.FileItr;
import matrix.db.Format;
import matrix.db.FormatItr;
import matrix.util.MatrixException;

import org.w3c.dom.Document;

public class FLConnectorServices {

    /**
     * Selectables printed for the root object with print bus, and reused as the select bus list of
     * the expand, so the root and every expanded object carry the same keys; physicalid is the key
     * TclWrapper.splitObjectDescriptor uses to start each object's group.
     */
    private static final Set<String> FL_REF_ATTRIBUTES = new LinkedHashSet<>(Arrays.asList(
            "physicalid",
            "type",
            "name",
            "attribute[PLMEntity.V_Name]",
            "attribute[PLMEntity.PLM_ExternalID]",
            "revision",
            "format[1].file.name",
            "format[2].file.name",
            "paths[SemanticRelation].path.element.physicalid",
            "paths[SemanticRelation].path.element.type",
            "attribute[RFLPLMFunctionalConnector.V_Direction]",
            "attribute[LPAbstractPort.V_Direction]",
            "attribute[RFLPLMFlowReference.V_Category]",
            "attribute[PLMEntity.V_discipline]",
            "attribute[StreamDescriptors]"));

    /**
     * Selectables printed for each relationship in the expand; the to. entries read attributes of
     * the object at the far end of the relationship.
     */
    private static final Set<String> FL_INST_ATTRIBUTES = new LinkedHashSet<>(Arrays.asList(
            "physicalid",
            "type",
            "name",
            "to.attribute[PLMEntity.V_Name]",
            "to.revision",
            "attribute[PLMInstance.V_Name]",
            "attribute[PLMInstance.PLM_ExternalID]",
            "attribute[PLMInstance.V_TreeOrder]",
            "attribute[RFLPLMFlowExpositionInstance.V_Direction]",
            "attribute[RFLVPMSystemTypeExpositionInstance.V_Direction]"));

    /**
     * Holds a single element, the comma-joined list of functional types, passed as one argument to
     * the from type clause of the functional expand.
     */
    private static final Set<String> FL_FUNCTIONAL_TYPES = new LinkedHashSet<>(
            Arrays.asList("RFLPLMFunctionalReference,RFLPLMFunctionalCommunicationReference,RFLPLMFlowReference,RFLPLMFunctionalConnector,RFLPLMFunctionalConnection,RFLPLMFunctionalRepReference")
    );

    /**
     * Single comma-joined element listing the functional relationship types for the rel clause.
     */
    private static final Set<String> FL_FUNCTIONAL_RELS = new LinkedHashSet<>(
            Arrays.asList("RFLPLMFunctionalInstance,RFLPLMFunctionalCommunicationInstance,RFLPLMFlowExpositionInstance,RFLPLMFlowInstance,VPLMrel/PLMPort/V_Owner,VPLMrel/PLMConnection/V_Owner,RFLPLMFunctionalRepInstance")
    );

    /**
     * Single comma-joined element listing the logical types for the from type clause of the
     * logical expand.
     */
    private static final Set<String> FL_LOGICAL_TYPES = new LinkedHashSet<>(
            Arrays.asList("RFLVPMLogicalReference,RFLVPMLogicalCommunicationReference,RFLVPMSystemTypeReference,RFLVPMLogicalPort,RFLVPMLogicalConnection,RFLVPMLogicalRepReference")
    );

    /**
     * Single comma-joined element listing the logical relationship types for the rel clause.
     */
    private static final Set<String> FL_LOGICAL_RELS = new LinkedHashSet<>(
            Arrays.asList("RFLVPMLogicalInstance,RFLVPMLogicalCommunicationInstance,RFLVPMSystemTypeExpositionInstance,RFLVPMSystemTypeInstance,VPLMrel/PLMPort/V_Owner,VPLMrel/PLMConnection/V_Owner,RFLVPMLogicalRepInstance")
    );

    private static final String FL_ICONS_PATH = "/snresources/images/icons/small/";
	/**
	 * View identifiers compared against inViewRef in getMainViewImage: this one selects the
	 * functional expansion and Domain.F, the next one the logical expansion and Domain.L.
	 */
	private static final int Fun_2D_MAIN_VIEW = 19;
	private static final int Log_2D_MAIN_VIEW = 24;
	/**
	 * Separator inside resolver image paths of the form prefix_objectId_fileName.
	 */
	private static final String FL_SEP = "_";

    /**
     * Builds the SVG preview for plmObj in the view given by inViewRef and returns it as an
     * in-memory ImageObject whose media type is mapped from imageType. reqInfo must carry a matrix
     * Context, which is used for every query and file checkout.
     */
    public static ImageObject getMainViewImage(final RequestNfo reqInfo, final EnoviaObject plmObj, final int inViewRef, final String imageType) throws Exception {
        // Get the context
        Context context = reqInfo.getProperty(matrix.db.Context.class);

        // Build the MQL command
    	MqlBuilder refInfoCmdBuilder = new MqlBuilder("print bus")
    			.argument(plmObj.getPhysicalID())
    			.clause("select")
    			.arguments(FL_REF_ATTRIBUTES)
    			.clause("tcl");

    	// Run the MQL command
    	String refInfos = MqlUtil.mqlCommand(context, refInfoCmdBuilder.getCommand(), refInfoCmdBuilder.getArguments());

        // Parse the TCL structure
    	TclParser refInfosParser = new TclParser(refInfos);
    	// The parsed root attributes become the reference input of createModel.
    	TclArray refInfosTclArray = refInfosParser.read_array_elements();

    	// Stays null unless inViewRef equals one of the two view constants, so callers must pass
    	// Fun_2D_MAIN_VIEW or Log_2D_MAIN_VIEW.
    	MqlBuilder instInfoCmdBuilder = null;
    	PreviewIEntry.Domain domain = PreviewIEntry.Domain.L;

    	// Build the MQL command for instance information
    	if (inViewRef == Fun_2D_MAIN_VIEW) {
    		// Expands two levels down, restricted to functional types and relationships, selecting
    		// the reference attributes on each object and the instance attributes on each
    		// relationship.
    		instInfoCmdBuilder = new MqlBuilder("expand bus")
        			.argument(plmObj.getPhysicalID())
        			.clause("from type").arguments(FL_FUNCTIONAL_TYPES)
        			.clause("rel").arguments(FL_FUNCTIONAL_RELS)
        			.clause("recurse to").argument("2")
        			.clause("select bus").arguments(FL_REF_ATTRIBUTES)
        			.clause("select rel").arguments(FL_INST_ATTRIBUTES)
        			.clause("tcl");
    		domain = PreviewIEntry.Domain.F;
    	} else if (inViewRef == Log_2D_MAIN_VIEW) {
    		instInfoCmdBuilder = new MqlBuilder("expand bus")
        			.argument(plmObj.getPhysicalID())
        			.clause("from type").arguments(FL_LOGICAL_TYPES)
        			.clause("rel").arguments(FL_LOGICAL_RELS)
        			.clause("recurse to").argument("2")
        			.clause("select bus").arguments(FL_REF_ATTRIBUTES)
        			.clause("select rel").arguments(FL_INST_ATTRIBUTES)
        			.clause("tcl");

    		domain = PreviewIEntry.Domain.L;
    	}

    	// Run the MQL command
    	String instInfos = MqlUtil.mqlCommand(context, instInfoCmdBuilder.getCommand(), instInfoCmdBuilder.getArguments());

        // Parse the TCL structure
    	TclParser instInfosParser = new TclParser(instInfos);
    	// The parsed expansion feeds createModel as the instance input.
    	TclArray instInfosTclArray = instInfosParser.read_array_elements();

		// Gives the preview model file contents and type checks under the same request.
		RgnPreviewContentAccess cntAccess = new RgnPreviewContentAccess();
    	cntAccess.setRequestInfo(reqInfo);

    	// Generate the preview
    	PreviewIModel previewModel = new FLPreviewModel();

    	PreviewEntry previewEntry = new PreviewEntry(domain);
    	previewEntry.previewContentAccess = cntAccess;

    	// Supplies icon paths per node type, cached by RgnPreviewResourceAccess.
    	RgnPreviewResourceAccess resAccess = new RgnPreviewResourceAccess();
    	resAccess.setRequestInfo(reqInfo);
    	previewEntry.previewResourceAccess = resAccess;

    	// The node tree is built first and then turned into a DOM; render below needs both.
    	Node rootNode = previewModel.createModel(TclWrapper.wrap(refInfosTclArray), TclWrapper.wrap(instInfosTclArray), previewEntry);
    	Document domDocument = previewModel.retrieveDOMStructure(rootNode, previewEntry);

    	// Finds the resource base directory from where emxRGN.properties was loaded. For a jar URL
    	// the path part is itself a file URL pointing into the jar, so it is parsed again to get a
    	// file URL.
    	URL props = FLConnectorServices.class.getResource("/emxRGN.properties");
    	if ("jar".equals(props.getProtocol())) {
    		props = new URL(props.getPath());
    	}
    	// Climbs two parent files and then takes the parent path; for
    	// /app/WEB-INF/classes/emxRGN.properties this gives /app.
    	String resBasePath = new File(new File(props.toURI()).getParentFile().getParentFile().getParent()).getAbsolutePath();
    	// Resolves images referenced in the rendered preview, opening a stream per path and
    	// reading it through extractContent.
    	BaseImageResolver imgResolver = new BaseImageResolver() {

    		@Override
    		protected byte[] getImageContent(String imagePath) throws IOException {

    			InputStream imageStream = null;
    			// Icon paths from RgnPreviewResourceAccess already start with the icon folder, so
    			// they are appended to the base directory and read from disk.
    			if (imagePath.contains(FL_ICONS_PATH)) {

    				imageStream = new FileInputStream(resBasePath + imagePath);
    			} else {

    				// Path is of the form <prefix>_<objectId>_<fileName>
    				String idObj = imagePath.substring(imagePath.indexOf(FL_SEP) + 1, imagePath.indexOf(FL_SEP, imagePath.indexOf(FL_SEP) + 1));
    				// Everything after the second separator is the file name, so it may itself
    				// contain underscores: img_1234_my_pic.png gives object id 1234 and file name
    				// my_pic.png, while the object id cannot contain one.
    				String fileName = imagePath.substring(imagePath.indexOf(FL_SEP, imagePath.indexOf(FL_SEP) + 1) + 1);
    				// getFileStream returns null when access is refused, no file matches or the
    				// checkout throws a MatrixException.
    				imageStream = getFileStream(context, idObj, fileName);
    			}

    			return extractContent(imageStream);
    		}
    	};

    	// Render once to compute the bounds and record the vector drawing
    	AwtTextMetric textMetric = new AwtTextMetric();
    	// First pass: the CompositeGc feeds every drawing call both to GcBounds, which measures
    	// the extent using AWT text metrics, and to VgGc, which records the calls into output.
    	GcBounds svgBounds = new GcBounds(textMetric);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
    	DataOutputStream dataOutput = new DataOutputStream(output);
    	Gc vgGc = new VgGc(dataOutput);
    	CompositeGc gc = new CompositeGc(new Gc[]{svgBounds, vgGc});


    	// The model draws through previewEntry.gc, so it must be set before render.
    	previewEntry.gc = gc;
    	previewModel.render(rootNode, previewEntry, domDocument);

    	StringBuilder sb = new StringBuilder();
    	SvgGc svgGc = new SvgGc(sb, imgResolver);
    	// The SVG header needs the bounds, which exist only after the first pass; this is why the
    	// drawing is recorded and replayed rather than rendered straight to SVG.
    	svgGc.begin("FL", "", svgBounds.getBounds(), "UTF-8", false);

    	DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(output.toByteArray()));

    	// Second pass: replays the recorded calls into the SVG writer, which appends to sb; end
    	// then closes the document.
    	new VgInterpreter(svgGc).display(dataInput );
    	svgGc.end();

        // Encoded as UTF-8, matching the encoding passed to begin.
        byte[] content = sb.toString().getBytes(StandardCharsets.UTF_8);
    	return new ImageObject(new MediaData.MediaBuf(content), PLMConnectorServices.getImageType(imageType));
	}

	/**
	 * Checks out the first file named fileName from any format of the object idObj into memory and
	 * returns it as a stream. Returns null when access is refused or no file matches, and also
	 * when a MatrixException occurs, which is only printed.
	 */
	public static InputStream getFileStream(Context context, String idObj, String fileName) {

	    try {
	        BusinessObject busObj = new BusinessObject(idObj);
	        // Read access is required to check out the file
            if (!busObj.checkAccess(context, (short) 3)) {
	            return null;
	        }

	        // Formats are walked in order, and only those holding files are searched.
	        FormatItr formatItr = new FormatItr(busObj.getFormats(context));
            while (formatItr.next()) {

                Format busFormat = formatItr.obj();
                if (busFormat.hasFiles()) {

                    String formatName = busFormat.getName();
                    FileItr fileItr = new FileItr(busObj.getFiles(context, formatName));

                    while (fileItr.next()) {
                        matrix.db.File busFile = fileItr.obj();
                        // The same format as busFormat, read again from the iterator.
                        Format currentFormat = formatItr.obj();
                        // The name match is exact and case-sensitive; the first match across all
                        // formats wins.
                        if (!busFile.getName().equals(fileName)) {
                            continue;
                        }

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // The whole file is buffered in memory before it is returned.
                        busObj.checkoutFile(context, false, currentFormat.getName(), fileName, baos);

						return new ByteArrayInputStream(baos.toByteArray());
                    }
                }
            }

            return null;
        } catch (MatrixException e) {
            e.printStackTrace();
        }

        return null;
    }
}
