/*
 * Builds picture objects for the published views of a 3D work instruction by finding zip archives
 * on file-server streams and reading images, an index.xml and a WKIContent JSON from them.
 * GetURLObjs resolves the archive URLs: it walks from an object to its single published compiled
 * instance, then to a document representation connection, and asks the process stream service for
 * URLs on two named extended streams, falling back to the main stream. GetOrderedPublishedViews
 * reads the data archive to pair index entries with images, sorts them by index, and sets apart
 * pictures whose view UUID is missing from the JSON view map. GetPublishedViewsLinkedToWI reads
 * the JSON first and then loads only the images that match the views it lists. Each public method
 * opens one stream, closes it and opens the second into the same variable, so its finally block
 * closes whichever stream is still open.
 */
package com.lanvebex.catrgn.connector.plm.services;

import com.lanvebex.catrgn.connector.configuration.interfaces.ConnectorConfigurationItf;
import com.lanvebex.catrgn.connector.interfaces.IRGNConnector;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageObject;
import com.lanvebex.catrgn.report.adapter.mediaobject.ImageType;
import com.lanvebex.catrgn.report.adapter.mediaobject.MediaData.MediaBuf;
import com.lanvebex.catrgn.report.datamodel.Type;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.vplm.ProcessManagementItf.interfaces.IVPLMProcessStreamAccess;
import com.lanvebex.vplm.ProcessManagementItf.services.IVPLMProcessStreamAccessProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Holds only static methods and constants; there is no instance state, so calls share nothing but
 * the logger.
 */
public class DELWKIRGNPublish3DWIService {
	private static final XLogger _log = XLoggerFactory.getXLogger(DELWKIRGNJSONServices.class);
	/**
	 * Extended stream name that GetURLObjs queries and also uses as a key of its URL map; in
	 * GetOrderedPublishedViews this archive supplies index.xml and the images.
	 */
	private static final String PRIVATE_DATA_STREAM = "PrivateDataOnCompiled3DWKI";
	/**
	 * Second extended stream name; it is the preferred source of the WKIContent JSON, and when it
	 * is missing both public methods fall back to the data stream URL.
	 */
	private static final String PRIVATE_VIEWER_STREAM = "PrivateDataForViewerOnCompiled3DWKI";
	/**
	 * Map key used only when neither extended stream gives a URL; both archives are then read from
	 * this one URL.
	 */
	private static final String PUBLIC_STREAM_KEY = "MainStream";

	/**
	 * Returns a new Compiled3DWKI object that wraps the input and carries "pictures" (every view
	 * in index order) and "Unlinked_pictures" (the subset whose UUID is absent from the JSON view
	 * map). Returns null when no picture is built, when a collected node has no main image, or
	 * when its key ends in neither .jpg nor .png. Archive read errors are logged and the method
	 * goes on with whatever it had collected.
	 */
	public static EnoviaObject GetOrderedPublishedViews(EnoviaObject opCompiled3DWIObject, Context context, IRGNConnector connector, ConnectorConfigurationItf config, RequestNfo request) throws Exception
	{
		_log.debug("[GetOrderedPublishedViews] -->");

		// Collected data of one published view (index info and its image streams)
		class WKIRGNPublishViewNode {
			public String sViewName;
			public String sIdentifier;
			public String sViewUUID;
			public String sOPName;
			/**
			 * Sequence number taken from index.xml; it stays null for a node built only from an
			 * image.
			 */
			public Integer index;
			/**
			 * Main image bytes; if any node lacks them, the whole method returns null.
			 */
			public ByteArrayOutputStream imgStream;
			/**
			 * Orientation image bytes, attached to the picture as OrientationImage when present.
			 */
			public ByteArrayOutputStream orientationImgStream;
		}

		EnoviaObject enoviaObject = null;
		// Keyed by file name, so an index entry and an image share one node only when the index
		// name equals the zip entry name exactly; orientation images are first mapped back to
		// their main image name.
		Map<String, WKIRGNPublishViewNode> mapWKIRGNPublishViewNodes = new HashMap<String, WKIRGNPublishViewNode>();
		// Filled from the JSON in the viewer archive; if that file is never found the map stays
		// empty and every picture is also listed as unlinked.
		Map<String, String> mapViews = new HashMap<String, String>();
		String sOPName = opCompiled3DWIObject.getAttributeValue(context, "PLM_ExternalID");
		// For example, an OP external ID "OP1" gives the prefix "OP1."; only index entries and
		// images starting with it are used.
		String sFileOrDirPrefix = sOPName + '.';
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		String sPhysicalID = opCompiled3DWIObject.getPhysicalID();
		_log.debug("[GetOrderedPublishedViews] opPhysicalID " +sPhysicalID);
		Boolean bIsDataOnExtendedStream = false;
		String jsonText = null;
		InputStream inSteam = null;
		try {
			String configId = (String) opCompiled3DWIObject.getAdditionalData("ConfigurationID");
			Map<String, URL> mapFCSURLs = GetURLObjs(sPhysicalID, configId, context, connector, config, request);
			if (mapFCSURLs.size() > 0) {
				URL urlCat3DWIURL = null;
				URL urlViewerURL = null;
				// The private data stream wins over the main stream; the viewer URL falls back to
				// the data URL, and with only the main stream both URLs point to it.
				if (mapFCSURLs.containsKey(PRIVATE_DATA_STREAM)) {
					urlCat3DWIURL = mapFCSURLs.get(PRIVATE_DATA_STREAM);
					if (mapFCSURLs.containsKey(PRIVATE_VIEWER_STREAM)) {
						urlViewerURL = mapFCSURLs.get(PRIVATE_VIEWER_STREAM);
					} else {
						urlViewerURL = mapFCSURLs.get(PRIVATE_DATA_STREAM);
					}
				} else if (mapFCSURLs.containsKey(PUBLIC_STREAM_KEY)) {
					urlCat3DWIURL = mapFCSURLs.get(PUBLIC_STREAM_KEY);
					urlViewerURL = mapFCSURLs.get(PUBLIC_STREAM_KEY);
				}

				if ((null != urlCat3DWIURL) && (null != urlViewerURL)) {
					_log.debug("[GetOrderedPublishedViews] got handle to firstStreamURL");
					inSteam = urlCat3DWIURL.openStream();
					if (null != inSteam) {
						ZipInputStream zipSteam = new ZipInputStream(inSteam);
						if (null != zipSteam) {
							_log.debug("[GetOrderedPublishedViews] got handle to ZipInputStream");
							// Entries arrive in archive order and index.xml may come before or
							// after the images, so both branches below either create a node or
							// update an existing one.
							ZipEntry entry = zipSteam.getNextEntry();

							while (entry != null) {
								String sFileName = entry.getName();
								// endsWith lets an index.xml inside any folder of the archive
								// match.
								if (sFileName.endsWith("index.xml")) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int bytesSkipped = 0;
									int nextByte = 0;

									// ZipInputStream.read returns -1 at the end of the current
									// entry, so this copies only the index.xml bytes.
									while ((nextByte = zipSteam.read()) != -1) {
										baos.write(nextByte);
									}

									PrintStream ps = new PrintStream(baos);
									// The bytes are decoded as UTF-8 and parsed from a string
									// reader.
									String sIndexXmlContent = baos.toString("UTF8");
									DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
									// external entities and DTDs are not resolved
									dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
									dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
									DocumentBuilder db = dbf.newDocumentBuilder();
									InputSource is = new InputSource();
									is.setCharacterStream(new StringReader(sIndexXmlContent));
									Document doc = db.parse(is);

									NodeList nodes = doc.getElementsByTagName("file");
									// iterate the file entries of the index
									for (int i = 0; i < nodes.getLength(); i++) {
										Node nodeFile = nodes.item(i);
										NamedNodeMap mapNmdNodes = nodeFile.getAttributes();
										// Stays 0 when the entry has no index attribute, and 0
										// excludes the entry below; a non-numeric value throws
										// NumberFormatException, which the outer catch turns into
										// the end of archive reading.
										int sequenceIndex = 0;
										String sFileNameFromIndex = "";
										String sFileType = "";
										String sViewName = "";
										String sCADName = "";
										String cadName = "";
										for (int j = 0; j < mapNmdNodes.getLength(); j++) {

											Node aNode = mapNmdNodes.item(j);
											String sVal = aNode.getNodeName();

											if (sVal.equals("index")) {
												sequenceIndex = Integer.parseInt(aNode.getNodeValue());
											} else if (sVal.equals("name")) {
												sFileNameFromIndex = aNode.getNodeValue();
											} else if (sVal.equals("type")) {
												sFileType = aNode.getNodeValue();
											} else if (sVal.equals("view")) {
												sViewName = aNode.getNodeValue();
											}
										}
										
										// For example, with prefix "OP1.", an entry with name
										// "OP1.V42.png", type "view" and index "2" qualifies,
										// while "OP1.V42_orientation.png" or an entry without an
										// index does not.
										if((sequenceIndex !=0) && (sFileType.equalsIgnoreCase("VIEW")) && (sFileNameFromIndex.startsWith(sFileOrDirPrefix)) && (!sFileNameFromIndex.toLowerCase().endsWith("thumbnail.png"))
												&& (!sFileNameFromIndex.toLowerCase().endsWith("_orientation.png"))) {
											String sOPNameFromIdentifier = _GetOPNameFromIdentifier(sFileNameFromIndex);
											String sViewUUID = _GetViewUUIDFromIdentifier(sFileNameFromIndex);
											
											// The helper returns an empty string when the name has
											// no '.' or '_' after position 0, and such entries are
											// skipped.
											if(sOPNameFromIdentifier.length() >0) {
												// The node may already exist from an image read
												// earlier; only the index data is filled in and its
												// image streams are kept.
												if (mapWKIRGNPublishViewNodes.containsKey(sFileNameFromIndex)) {
													WKIRGNPublishViewNode existingNode = mapWKIRGNPublishViewNodes.get(sFileNameFromIndex);
													existingNode.sViewName = sViewName;
													existingNode.sIdentifier = sFileNameFromIndex;
													existingNode.sOPName = sOPNameFromIdentifier;
													existingNode.index = sequenceIndex;
													existingNode.sViewUUID = sViewUUID;
													mapWKIRGNPublishViewNodes.put(sFileNameFromIndex, existingNode);
												} else {
													WKIRGNPublishViewNode newNode = new WKIRGNPublishViewNode();
													newNode.sViewName = sViewName;
													newNode.sIdentifier = sFileNameFromIndex;
													newNode.sOPName = sOPNameFromIdentifier;
													newNode.index = sequenceIndex;
													newNode.sViewUUID = sViewUUID;
													mapWKIRGNPublishViewNodes.put(sFileNameFromIndex, newNode);
												}
											}
										}

									}
									_log.debug("[GetOrderedPublishedViews]--> Index Found. Sequence order retrieved.");

								}

								else if (sFileName.endsWith(".jpg") || sFileName.endsWith(".png") || sFileName.endsWith(".jpeg")) {
									// Only images whose names start with the OP prefix are kept;
									// thumbnails are dropped, while orientation images go on to
									// the branch below.
									if (sFileOrDirPrefix.isEmpty() || sFileName.startsWith(sFileOrDirPrefix)) {
										if (!sFileName.toLowerCase().endsWith("thumbnail.png")) {
											ByteArrayOutputStream baos = new ByteArrayOutputStream();
											int bytesSkipped = 0;
											int nextByte = 0;

											while ((nextByte = zipSteam.read()) != -1) {
												baos.write(nextByte);
											}
											baos.close();
											String sOPNameFromIdentifier = _GetOPNameFromIdentifier(sFileName);
											String sIdentifier = sFileName;
											// For example, "OP1.V42_orientation.png" has the
											// suffix at position 7, giving the identifier
											// "OP1.V42.png", so the orientation bytes join the
											// main image node.
											int iOrientationIndex = sFileName.toLowerCase().indexOf("_orientation.png");
											boolean bIsOrientation = false;
											// The test is > 0, so a name that begins with the
											// suffix itself is treated as a main image.
											if (iOrientationIndex > 0) {
												bIsOrientation = true;
												sIdentifier = sFileName.substring(0, iOrientationIndex) + ".png";
											}

											// A node created earlier, from the index or from the
											// matching main or orientation image, receives this
											// stream in the slot chosen by bIsOrientation.
											if (mapWKIRGNPublishViewNodes.containsKey(sIdentifier)) {
												WKIRGNPublishViewNode existingNode = mapWKIRGNPublishViewNodes.get(sIdentifier);
												if (bIsOrientation) {
													existingNode.orientationImgStream = baos;
												} else {
													existingNode.imgStream = baos;
												}
												mapWKIRGNPublishViewNodes.put(sIdentifier, existingNode);
											} else {
												// The UUID comes from the raw file name; for
												// "OP1.V42_orientation.png" that is
												// "V42_orientation", which a later index entry with
												// the same identifier replaces with "V42".
												String sViewUUID = _GetViewUUIDFromIdentifier(sFileName);
												WKIRGNPublishViewNode newNode = new WKIRGNPublishViewNode();
												newNode.sIdentifier = sIdentifier;
												newNode.sOPName = sOPNameFromIdentifier;
												if (bIsOrientation) {
													newNode.orientationImgStream = baos;
												} else {
													newNode.imgStream = baos;
												}

												newNode.sViewUUID = sViewUUID;
												mapWKIRGNPublishViewNodes.put(sIdentifier, newNode);
											}
											_log.debug("[GetOrderedPublishedViews] Added streamed pic info to node");
										} else {
											_log.debug("[GetOrderedPublishedViews]--> File type not supported.");
										}
									} else {
										_log.debug("[GetOrderedPublishedViews]--> File type not supported.");
									}
								} else {
									_log.debug("[GetOrderedPublishedViews]--> File type not supported.");
								}

								entry = zipSteam.getNextEntry();
							}

							//Close the input stream
							inSteam.close();
							_log.debug("[GetOrderedPublishedViews] Closed inSteam");
							// The viewer URL may equal the data URL, in which case the same
							// archive is read again from its start.
							inSteam = urlViewerURL.openStream();

							//Open up the viewer stream
							if (null != inSteam) {
								_log.debug("[GetOrderedPublishedViews] reopened inSteam");
								zipSteam = new ZipInputStream(inSteam); 
								entry = zipSteam.getNextEntry();
								
								while (entry != null) {
									
									String sFileName = entry.getName();
									_log.debug("[GetOrderedPublishedViews] fileName: " + sFileName);
									// The name must be exactly "<OP name>_WKIContent.json",
									// ignoring case, with no folder in front.
									if (sFileName.equalsIgnoreCase(sOPName + "_WKIContent.json")) {
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										int bytesSkipped = 0;
										int nextByte = 0;

										while ((nextByte = zipSteam.read()) != -1) {
											baos.write(nextByte);
										}

										PrintStream ps = new PrintStream(baos);
										String sJSONText = baos.toString("UTF8");
										// Empty instance and part arguments are passed; only the
										// keys of the result are used, compared below with each
										// node's view UUID.
										mapViews = DELWKIRGNJSONServices.GetViewsLinkedToWI("", "", sJSONText);
										// Entries after the JSON are not read.
										break;
									}
								
									entry = zipSteam.getNextEntry();
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// An exception stops archive reading, but the nodes gathered so far still go through
			// sorting and object creation.
			e.printStackTrace();
			_log.debug("[GetOrderedPublishedViews] Exception " + e.getMessage());
		} finally {
			// Closes the viewer stream, or the data stream if the failure came before the switch.
			if (null != inSteam) {
				try {
					inSteam.close();
				} catch (Exception e) {
					_log.debug("[GetOrderedPublishedViews] close Exception " + e.getMessage());
				}
			}
		}
		
		List<EnoviaObject> pictures = new ArrayList<EnoviaObject>();
		List<EnoviaObject> Unlinked_pictures = new ArrayList<EnoviaObject>();
		
		//
		//sort the pictures
		//
		_log.debug("[GetOrderedPublishedViews] Sort the Map by Index ");
		// A HashMap has no order, so its entries are copied into a list to be sorted.
		List<Entry<String, WKIRGNPublishViewNode>> orderedIndexMap = new LinkedList<Entry<String, WKIRGNPublishViewNode>>(mapWKIRGNPublishViewNodes.entrySet());
		// Sorting uses Integer.compareTo on the index field. A node that was created only from an
		// image and never matched an index entry has a null index and is sorted after the indexed
		// nodes.
		Collections.sort(orderedIndexMap, new Comparator<Entry<String, WKIRGNPublishViewNode>>() {
			public int compare(Entry<String, WKIRGNPublishViewNode> entry1, Entry<String, WKIRGNPublishViewNode> entry2) {
				Integer index1 = entry1.getValue().index;
				Integer index2 = entry2.getValue().index;
				if ((index1 == null) || (index2 == null)) {
					return (index1 == null) ? ((index2 == null) ? 0 : 1) : -1;
				}
				// Collections.sort is stable, so nodes with equal indexes keep the HashMap
				// iteration order, which is not defined.
				return index1.compareTo(index2);
			}
		});
		// Maintaining insertion order with the help of LinkedHashMap
		Map<String, WKIRGNPublishViewNode> orderedOrderObjectlMap = new LinkedHashMap<String, WKIRGNPublishViewNode>();
		for (Entry<String, WKIRGNPublishViewNode> entry : orderedIndexMap) {
			//Process each node in order
			orderedOrderObjectlMap.put(entry.getKey(), entry.getValue());
		}
		
		_log.debug("[GetOrderedPublishedViews] Create Objects for each View");
		Iterator<String> it = orderedOrderObjectlMap.keySet().iterator();
		while (it.hasNext()) {
			String newPictureName = it.next();
			WKIRGNPublishViewNode node = orderedOrderObjectlMap.get(newPictureName);
			ByteArrayOutputStream imgStream = node.imgStream;		
			
			byte[] imageBytes = null;
			// A node without a main image, such as an index entry with no matching image or a lone
			// orientation image, ends the method with null and drops the pictures already built.
			if (imgStream == null) {
				return null;
			}

			imageBytes = imgStream.toByteArray();

			ImageObject imgObj = null;
			// Only keys ending in .jpg or .png yield an image object; a .jpeg key leaves imgObj
			// null and the method returns null.
			if (newPictureName.endsWith(".jpg")) {
				imgObj = new ImageObject(new MediaBuf(imageBytes), ImageType.JPG);
			}else if (newPictureName.endsWith(".png")) {
				imgObj = new ImageObject(new MediaBuf(imageBytes), ImageType.PNG);
			}
			if ((imgObj == null)) {
				return null;
			}
			
			String lowerCasePicName = newPictureName.toLowerCase(Locale.ENGLISH);
			
			// Every key has a '.' because it passed the prefix or extension checks; for example,
			// "OP1.V42.png" becomes "op1.v42" and the id becomes the object id followed by
			// "op1.v42".
			int extIndex = lowerCasePicName.lastIndexOf('.');
			lowerCasePicName = lowerCasePicName.substring(0, extIndex);
			
			String pictureId = opCompiled3DWIObject.getId() + lowerCasePicName;
			EnoviaObject pictureEnoviaObject = EnoviaObject.newObject(config.getTypeNamed("PictureFile", connector), pictureId, lowerCasePicName, opCompiled3DWIObject.config,
					opCompiled3DWIObject.getConnector());
			pictureEnoviaObject.addAdditionalData("image", imgObj);
			
			String sViewName = node.sViewName;
			_log.debug("[GetOrderedPublishedViews] View Name : " + sViewName);
			
			// The name comes from the index view attribute and is null for a node that no index
			// entry matched.
			pictureEnoviaObject.addAdditionalData("name", sViewName);
			pictures.add(pictureEnoviaObject);
			
			ByteArrayOutputStream orientationImgStream = node.orientationImgStream;
			if (orientationImgStream != null) {
				byte[] orientationImageBytes = orientationImgStream.toByteArray();
				ImageObject orientationObjJPG = null;
				// The orientation image is always typed PNG because only "_orientation.png" names
				// reach this slot.
				orientationObjJPG = new ImageObject(new MediaBuf(orientationImageBytes), ImageType.PNG);
				if (orientationObjJPG != null) {
					
					pictureEnoviaObject.addAdditionalData("OrientationImage", orientationObjJPG);
					
				}
			}
			// An unlinked picture stays in pictures as well; Unlinked_pictures holds the same
			// objects a second time.
			if (!mapViews.containsKey(node.sViewUUID))
			{
				Unlinked_pictures.add(pictureEnoviaObject);
			}
		}
		// When the list is empty, enoviaObject stays null and null is returned.
		if (pictures != null && !pictures.isEmpty()) {
			Type type = config.getTypeNamed("Compiled3DWKI", connector);
	        enoviaObject = new EnoviaObject(type, opCompiled3DWIObject);
			enoviaObject.addAdditionalData("pictures", pictures);
			enoviaObject.addAdditionalData("Unlinked_pictures", Unlinked_pictures);
		}
		_log.debug("<-- [GetOrderedPublishedViews] ");
		
		return enoviaObject;
	}

	
	/**
	 * Returns PictureFile objects for the views that the JSON lists for this instance and part,
	 * read from the archives of the parent found through the DELWkiPPRInstance relation. The list
	 * is empty when no URLs, no JSON or no listed view are found, or when an error is caught.
	 */
	public static List<EnoviaObject> GetPublishedViewsLinkedToWI(EnoviaObject opCompiled3DWIObject, String sPartNumber, Context context, IRGNConnector connector, ConnectorConfigurationItf config,
			RequestNfo request) throws Exception
	{
		List<EnoviaObject> pictures = new ArrayList<EnoviaObject>();
		_log.debug("[GetPublishedViewsLinkedToWI] -->");
		String sWIInstPID = "";
		String sParentPID = "";
		String sParentOPName = "";
		IOxidService oxidService = IdentificationServicesProvider.getOxidService();
		String sPhysicalID = opCompiled3DWIObject.getPhysicalID();
		_log.debug("[GetPublishedViewsLinkedToWI] wiPhysicalID " +sPhysicalID);
		
		Oxid oxId = oxidService.getOxidFromPid(context, sPhysicalID);
		INavBusObject navBusObject = NavigationServicesProvider.getNavBusProvider().createNavBusObject(context, oxId);	
		IPLMDictionaryPublicItf dico = new IPLMDictionaryPublicFactory().getDictionary();		
		// Where-used over the DELWkiPPRInstance relation; the from side of each connection is the
		// parent and the connection itself is the instance.
		List<INavBusConnection> connections = MdExpandBaseServicesProvider.getMdExpandBaseServices().whereUsed(context, navBusObject, dico.getRelationClass(context, "DELWkiPPRInstance"));
		int iNumConnectObjs = connections.size();
		_log.debug("[GetPublishedViewsLinkedToWI : numConnectObjs " + iNumConnectObjs);
		// Each pass overwrites the three values, so with several connections the last one wins,
		// and with none the PIDs and name stay empty.
		for (INavBusConnection iNavBusConn : connections)
		{
			IOxIdentifiable to = (IOxIdentifiable)iNavBusConn.getFrom();		
			sParentPID = to.getOxid().getPhysicalid();		
			sParentOPName = DELWKIRGNIndexQueryServicesExpand.GetAttributeValue(sParentPID, "name", context);		
			IOxIdentifiable iOIdentWIConn = (IOxIdentifiable)iNavBusConn;	
			sWIInstPID = iOIdentWIConn.getOxid().getPhysicalid();	
			
		}
		
		_log.debug("[GetPublishedViewsLinkedToWI] sWIInstPID " +sWIInstPID);
		_log.debug("[GetPublishedViewsLinkedToWI] sParentOPName " +sParentOPName);
		_log.debug("[GetPublishedViewsLinkedToWI] sParentPID " +sParentPID);
		InputStream inSteam = null;

		try {
			_log.debug("[GetPublishedViewsLinkedToWI] #######Step2-3#######");
			String configId = (String) opCompiled3DWIObject.getAdditionalData("ConfigurationID");
			// URLs are looked up for the parent, not for the object passed in.
			Map<String, URL> mapFCSURLs = GetURLObjs(sParentPID, configId, context, connector, config, request);
			if (mapFCSURLs.size() > 0) {
				
				URL firstStreamURL = null;
				URL secondStreamURL = null;
				// The first stream prefers the viewer stream and falls back to the data stream;
				// the second must be the data stream, so a map holding only the main stream leaves
				// both null and returns an empty list.
				if (mapFCSURLs.containsKey(PRIVATE_VIEWER_STREAM)) {
					firstStreamURL = mapFCSURLs.get(PRIVATE_VIEWER_STREAM);
				} else if (mapFCSURLs.containsKey(PRIVATE_DATA_STREAM))	{
					firstStreamURL = mapFCSURLs.get(PRIVATE_DATA_STREAM);
				}
				 
				if (mapFCSURLs.containsKey(PRIVATE_DATA_STREAM)) {
					secondStreamURL = mapFCSURLs.get(PRIVATE_DATA_STREAM);
				}

			if ((null != secondStreamURL) && (null != firstStreamURL)) {
				_log.debug("[GetPublishedViewsLinkedToWI] got handle to firstStreamURL");
				inSteam = firstStreamURL.openStream();
				
				//Open up the viewer stream
				if (null != inSteam) {
					_log.debug("[GetPublishedViewsLinkedToWI] #######Step4#######");
					ZipInputStream zipSteam = new ZipInputStream(inSteam);
					
					if (null != zipSteam) {
						
						// For example, parent name "OP1" gives "OP1_WKIContent.json", matched
						// ignoring case.
						String sJSONTargetFileName = sParentOPName +"_" + "WKIContent.json";
						_log.debug("[GetPublishedViewsLinkedToWI] sTargetJSONFileName " + sJSONTargetFileName);
						Map<String, String> mapViews = new HashMap<String, String>();
						_log.debug("[GetPublishedViewsLinkedToWI] got handle to ZipInputStream");	
						
						
							ZipEntry entry = zipSteam.getNextEntry();
							while (entry != null) {
								
								String sFileName = entry.getName();
								_log.debug("[GetPublishedViewsLinkedToWI] fileName: " + sFileName);

								
								if (sFileName.equalsIgnoreCase(sJSONTargetFileName)) {
									ByteArrayOutputStream baos = new ByteArrayOutputStream();
									int bytesSkipped = 0;
									int nextByte = 0;

									while ((nextByte = zipSteam.read()) != -1) {
										baos.write(nextByte);
									}

									PrintStream ps = new PrintStream(baos);
									String sJSONText = baos.toString("UTF8");
									_log.debug("[GetPublishedViewsLinkedToWI] #######Step5#######");
									// The result is used below with view IDs as keys and view
									// names as values.
									mapViews = DELWKIRGNJSONServices.GetViewsLinkedToWI(sWIInstPID, sPartNumber, sJSONText);

									break;
								}

								entry = zipSteam.getNextEntry();
							}
							
							// With no linked view, the private data stream is never opened and the
							// list stays empty.
							if (mapViews.size() > 0) {

								_log.debug("[GetPublishedViewsLinkedToWI] #######Step6#######");

								//Close the input stream
								inSteam.close();
								_log.debug("[GetPublishedViewsLinkedToWI] Closed inSteam");
								inSteam = secondStreamURL.openStream();

								
								//Open up the private data stream
								if (null != inSteam) {
									_log.debug("[GetPublishedViewsLinkedToWI] reopened inSteam");
									zipSteam = new ZipInputStream(inSteam); 
									entry = zipSteam.getNextEntry();
									
									// A copy of the keys, so each matched ID can be removed while
									// the map still serves the name lookup.
									List<String> listRemainingViewIDsToSearch = new ArrayList<String>();
									
									Iterator<String> IdIterator = mapViews.keySet().iterator();
						            while(IdIterator.hasNext()) {
						            
						            	String sViewIDToSearch = IdIterator.next();
						            	listRemainingViewIDsToSearch.add(sViewIDToSearch);
						            } 
						            					            
									// Scanning ends when every listed view has a picture or the
									// archive runs out of entries.
									while (entry != null && listRemainingViewIDsToSearch.size() > 0) {
										String sFileNameToLoadAsPicture = entry.getName();
										_log.debug("[GetPublishedViewsLinkedToWI] fileName: " + sFileNameToLoadAsPicture);
										_log.debug("[GetPublishedViewsLinkedToWI] listRemainingViewIDsToSearch Size: " + listRemainingViewIDsToSearch.size());
										// The extension test is case-sensitive and skips .jpeg,
										// while the thumbnail and orientation tests ignore case.
										if ((sFileNameToLoadAsPicture.endsWith(".jpg")) || (sFileNameToLoadAsPicture.endsWith(".png"))) {
											
											if (!sFileNameToLoadAsPicture.toLowerCase().endsWith("thumbnail.png") && !sFileNameToLoadAsPicture.toLowerCase().endsWith("_orientation.png")) {
												
												Iterator<String> IterRemainingViewIDsToSearch = listRemainingViewIDsToSearch.iterator();
											
												while(IterRemainingViewIDsToSearch.hasNext()) 
												{											
													String sViewIDToCompareWithFileName = IterRemainingViewIDsToSearch.next();
													String sViewName = mapViews.get(sViewIDToCompareWithFileName);
													_log.debug("[GetPublishedViewsLinkedToWI] sViewName: " + sViewName);
													_log.debug("[GetPublishedViewsLinkedToWI] sViewUUID: " + sViewIDToCompareWithFileName);
													// A view matches when its UUID appears anywhere in
													// the file name. Orientation images are excluded
													// above. The first matching view
													// in list order wins.
													if (sFileNameToLoadAsPicture.contains(sViewIDToCompareWithFileName))
													{
														_log.debug("[GetPublishedViewsLinkedToWI] Found file match for view UUID");
														ByteArrayOutputStream baos = new ByteArrayOutputStream();
														int bytesSkipped = 0;
														int nextByte = 0;

														// Reads only the rest of the current zip entry.
														while ((nextByte = zipSteam.read()) != -1) {
															baos.write(nextByte);
														}
														baos.close();
														byte[] imageBytes = baos.toByteArray();

														ImageObject imgObj = null;
														if (sFileNameToLoadAsPicture.endsWith(".jpg")) {
															imgObj = new ImageObject(new MediaBuf(imageBytes), ImageType.JPG);
														} else if (sFileNameToLoadAsPicture.endsWith(".png")) {
															imgObj = new ImageObject(new MediaBuf(imageBytes), ImageType.PNG);
														}

														if (imgObj != null) {
															// For example, "OP1.V42.png" gives the picture name
															// "op1.v42" and the id of the object id followed by
															// "op1.v42".
															int extIndex = sFileNameToLoadAsPicture.toLowerCase(Locale.ENGLISH).lastIndexOf('.');
															String newPictureName = sFileNameToLoadAsPicture.toLowerCase(Locale.ENGLISH).substring(0, extIndex);
															String pictureId = opCompiled3DWIObject.getId() + newPictureName;
															_log.debug("[GetPublishedViewsLinkedToWI] #######Step7#######");
															EnoviaObject pictureEnoviaObject = EnoviaObject.newObject(config.getTypeNamed("PictureFile", connector), pictureId, newPictureName, opCompiled3DWIObject.config, opCompiled3DWIObject.getConnector());
														
															pictureEnoviaObject.addAdditionalData("image", imgObj);
															pictureEnoviaObject.addAdditionalData("name",sViewName);
															pictures.add(pictureEnoviaObject);
															// Removing the ID makes each view yield at most one
															// picture; the break right after keeps this iterator
															// from being advanced after the list changed.
															listRemainingViewIDsToSearch.remove(sViewIDToCompareWithFileName);
														}

														// At most one view is matched per archive entry.
														break; 
													}
												}												
											}
										}
									
										entry = zipSteam.getNextEntry();
									}
								}
						}
					}
				}
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			_log.debug("[GetPublishedViewsLinkedToWI] Exception " + e.getMessage());
		} finally {
			if (null != inSteam) {
				try {
					inSteam.close();
				} catch (Exception e) {
					_log.debug("[GetPublishedViewsLinkedToWI] close Exception " + e.getMessage());
				}
			}
		}
		
		return pictures;
	}
	
	
	/**
	 * Returns a map from stream name to URL: entries for PrivateDataOnCompiled3DWKI and
	 * PrivateDataForViewerOnCompiled3DWKI when the extended streams give any, otherwise one
	 * MainStream entry. It returns null when no published instance exists under the object, and
	 * any caught exception makes it return the entries gathered so far, usually none.
	 */
	private static Map<String, URL> GetURLObjs(String sPhysicalID, String configId, Context context, IRGNConnector connector, ConnectorConfigurationItf config, RequestNfo request)
	{
		Map<String, URL> mapFCSURLs = new HashMap<String, URL>();

		try
		{
			IOxidService oxidService = IdentificationServicesProvider.getOxidService();
			_log.debug("[GetOrderedPublishedViews] opPhysicalID " + sPhysicalID);
			Oxid oxId = oxidService.getOxidFromPid(context, sPhysicalID);
			Boolean bIsPublishedOpFound = false;
			EnoviaObject newEnoviaCompiled3DWIInstanceObject = null;
			INavBusProvider navBusProvider = NavigationServicesProvider.getNavBusProvider();

			INavBusObject parentNavBusObject = navBusProvider.createNavBusObject(context, oxId);
			// The published instance is first looked for under the nearest parent system.
			INavBusObject systemBusObj = PPRConnectorServices.findFirstParentSystem(parentNavBusObject, context, connector,
					config, request);

			if (null != systemBusObj)
			{
				_log.debug("[GetOrderedPublishedViews] found the parent system");
				String sParentPhysicalID = ((IOxIdentifiable) systemBusObj).getOxid().getPhysicalid();
				_log.debug("[GetOrderedPublishedViews] parentPhysicalID " + sParentPhysicalID);
				List<String> listParentsPIDs = Arrays.asList(sParentPhysicalID);
				List<String> listRelationshipsToTraverse = Arrays.asList("reltypes/DELPPRCompiled3DWkiInstance");
				List<EnoviaObject> listCompiled3DWIPublishedExpandedObjs = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(
						listParentsPIDs, listRelationshipsToTraverse, context, connector, config, configId);
				
				// Only exactly one instance counts; zero or several fall through to the search
				// under the object itself.
				if (listCompiled3DWIPublishedExpandedObjs.size() == 1) //Published Instance Object found
				{
					bIsPublishedOpFound = true;
					_log.debug("[GetOrderedPublishedViews] - found 1 published OP instance under the system");
					newEnoviaCompiled3DWIInstanceObject = listCompiled3DWIPublishedExpandedObjs.get(0);
				}
			}

			_log.debug("[GetOrderedPublishedViews] bIsPublishedOpFound after findFirstParentSystem " + bIsPublishedOpFound);

			if (!bIsPublishedOpFound)
			{
				// find published OP under the Operation
				List<String> listParentsPIDs = Arrays.asList(sPhysicalID);
				List<String> listRelationshipsToTraverse = Arrays.asList("reltypes/DELPPRCompiled3DWkiInstance");
				List<EnoviaObject> listCompiled3DWIPublishedExpandedObjs = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(
						listParentsPIDs, listRelationshipsToTraverse, context, connector, config, configId);
				int numPublishedObjs = listCompiled3DWIPublishedExpandedObjs.size();
				if (0 == numPublishedObjs)
				{
					// Returns null here rather than an empty map.
					return null;
				}
				else if (numPublishedObjs == 1)
				{
					bIsPublishedOpFound = true;
					_log.debug("[GetOrderedPublishedViews] - found 1 published OP instance under the Operation");
					newEnoviaCompiled3DWIInstanceObject = listCompiled3DWIPublishedExpandedObjs.get(0);
				}
				else
				{
					// This exception is caught below and an empty map is returned.
					throw new Exception("There should be only one published operation");
				}
			}

			String pubOpInsPhyID = "";
			if (newEnoviaCompiled3DWIInstanceObject != null)
			{
				pubOpInsPhyID = newEnoviaCompiled3DWIInstanceObject.getPhysicalID();
			}
			_log.debug("[GetOrderedPublishedViews] pubOpInsPhyID " + pubOpInsPhyID);
			// The instance leads to the reference it points to, and the document representations
			// hang under that reference.
			String sPubOpRefPhyID = PPRConnectorServices.GetPointedRefPIDFromInstPID(pubOpInsPhyID, context);
			_log.debug("[GetOrderedPublishedViews] sPubOpRefPhyID " + sPubOpRefPhyID);
			List<String> listParentsPhyIDs = Arrays.asList(sPubOpRefPhyID);
			List<String> listRelationships = Arrays.asList("reltypes/DELLmiDocRepInstance");
			List<EnoviaObject> listPublishedOpInstanceExpandObjects = DELWKIRGNIndexQueryServicesExpand.LaunchRelExpand(
					listParentsPhyIDs, listRelationships, context, connector, config, configId);
			int numDocRepObjs = listPublishedOpInstanceExpandObjects.size();
			_log.debug("[GetOrderedPublishedViews] numDocRepObjs " + numDocRepObjs);
			// Only the first doc rep instance connected to the pubOp is used
			EnoviaObject docRepObj = listPublishedOpInstanceExpandObjects.get(0);
			String sDocRepInsObjPhyID = docRepObj.getPhysicalID();
			_log.debug("[GetOrderedPublishedViews] sDocRepInsObjPhyID " + sDocRepInsObjPhyID);

			String sDrepInsObjPLMID = PLMConnectorServices.getPLMID(context, sDocRepInsObjPhyID, true);
			_log.debug("[GetOrderedPublishedViews] docRepInsPLMID: " + sDrepInsObjPLMID);

			String sType = PLMConnectorServices.getTypeFromInstPLMID(context, sDrepInsObjPLMID);
			_log.debug("[GetOrderedPublishedViews] sType: " + sType);
			// Built as a connection because the doc rep is an instance; its to side is the object
			// whose streams hold the archives.
			Oxid docRepOxid = new Oxid(sDocRepInsObjPhyID, sType, BaseKind.connection);
			INavBusObject docRepToNavBusObject = null; // the to object of the DocRepInstance- DocRepFile Object
			if (null != docRepOxid)
			{
				_log.debug("[GetOrderedPublishedViews] Got the docRepOxid");
				INavBusConnection docRepConnect = navBusProvider.createNavBusConnection(context, docRepOxid);
				if (null != docRepConnect)
				{
					_log.debug("[GetOrderedPublishedViews] SUCCESSFULLY created navbus connection for DocRep Instance");
					docRepToNavBusObject = docRepConnect.getTo();
				}
			}
			List<INavBusObject> docRepInstToNavBusObjects = new ArrayList<INavBusObject>();
			if (null != docRepToNavBusObject)
			{
				docRepInstToNavBusObjects.add(docRepToNavBusObject);
				_log.debug("[GetOrderedPublishedViews] added pubOp NavBusObject to list ");
			}

			IVPLMProcessStreamAccess csr_localSDiCommonFunctions = IVPLMProcessStreamAccessProvider
					.getProcessStreamAccessItf();
			String bInfo = "";
			Boolean bIsDataOnExtendedStream = false;
			
			// Both stream names are queried, and each one that returns a URL is stored under its
			// own name.
			List<String> streamNames = Arrays.asList(PRIVATE_DATA_STREAM, PRIVATE_VIEWER_STREAM);
			_log.debug("[GetOrderedPublishedViews] calling getURLsCATNONCATIADocumentOnExtendedStream");
			for (String streamName : streamNames)
			{
				Hashtable<INavBusObject, List<URL>> urls = null;
				urls = csr_localSDiCommonFunctions.getURLsCATNONCATIADocumentOnExtendedStream(context, docRepInstToNavBusObjects, streamName);
				
				int numberOfUrls = 0;
				// The result is looked up with the same object that was passed in the list.
				List<URL> urlList = urls.get(docRepToNavBusObject);
				if (null != urlList)
				{
					numberOfUrls = urlList.size();
				}
				_log.debug("[GetOrderedPublishedViews] URL list size after getURLsCATNONCATIADocumentOnExtendedStream "
						+ numberOfUrls);

				if (numberOfUrls > 0)
				{
					// Only the first URL of the list is used.
					URL firstURL = urls.get(docRepToNavBusObject).get(0);
					bInfo = firstURL.toString();
					bIsDataOnExtendedStream = true;
					_log.debug("[GetOrderedPublishedViews] bIsDataOnExtendedStream " + bIsDataOnExtendedStream
							+ ", FCS URL From Extended Stream " + bInfo);
					mapFCSURLs.put(streamName, firstURL);				
				}
			}

			// The main stream is tried only when neither extended stream gave a URL.
			if (mapFCSURLs.size() <= 0) {
				Hashtable<INavBusObject, URL> urls = null;
				try {
					urls = csr_localSDiCommonFunctions.getURLsCATNONCATIADocumentOnMainStream(context, docRepInstToNavBusObjects);
				}
				catch (Exception e) {
					_log.debug("[GetOrderedPublishedViews] getURLsCATNONCATIADocumentOnMainStream Exception " + e.getMessage());
				}

			if (urls.size() > 0) {
					URL firstURL = urls.get(docRepToNavBusObject);
					bInfo = firstURL.toString();
					_log.debug("[GetOrderedPublishedViews] bIsDataOnExtendedStream " + bIsDataOnExtendedStream
							+ ", FCS URL From Main Stream " + bInfo);
					mapFCSURLs.put(PUBLIC_STREAM_KEY, firstURL);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			_log.debug("[GetOrderedPublishedViews] Exception " + e.getMessage());
		}

		return mapFCSURLs;
	}

	/**
	 * Returns the text before the first '.' or '_', whichever comes first; for example,
	 * "OP1_A.png" has dotInd 5 and underScoreInd 3, so the result is "OP1".
	 */
	private static String _GetOPNameFromIdentifier(String sIdentifier)
	{
		String sOPName ="";
		int dotInd = sIdentifier.indexOf(".");
		int underScoreInd = sIdentifier.indexOf("_");
		int minInd = -1;

		// When only one separator exists, the other index is -1 and the present one is used. For
		// example, "OP1.png" has dotInd 3 and underScoreInd -1, so the result is "OP1".
		if ((dotInd > -1) && ((underScoreInd < 0) || (dotInd < underScoreInd))){
			minInd = dotInd;
		}else
		if ((underScoreInd > -1) && ((dotInd < 0) || (underScoreInd < dotInd))){
			minInd = underScoreInd;
		}
		
		// A separator at position 0, or no separator at all, leaves the result empty.
		if(minInd > 0)
			sOPName = sIdentifier.substring(0, minInd);
		
		return sOPName;	
	}
	
	
	/**
	 * Returns the text between the last two dots; for example, "OP1.V42.png" cuts to "OP1.V42" and
	 * then gives "V42", while a name with fewer than two dots, such as "OP1.png", gives an empty
	 * string.
	 */
	private static String _GetViewUUIDFromIdentifier(String sIdentifier)
	{
		String sViewUUID ="";
		int dotInd = sIdentifier.lastIndexOf(".");
		
		if (dotInd >= 0) {
			String sTempStr = sIdentifier.substring(0, dotInd);
			dotInd = sTempStr.lastIndexOf(".");
			if (dotInd >= 0) {
				sViewUUID = sTempStr.substring(dotInd + 1);			
			}
		}
		return sViewUUID;
	}
}
