/*
 * Sends a report-generation status (started, completed or failed) to the 3D notifications service
 * as an in-app notification plus mail content. The constructor resolves the service URL once, and
 * each sendNotification call then fills the tenant, user and notifData fields that every JSON
 * builder method reads. The message, the mail blocks and the placeholder data are all built from
 * that shared map. If the first send returns null or a response containing "470", a registration
 * payload is posted for the two notification settings, with texts for six languages, and the
 * message is sent again. The builder methods depend on those fields, so they only work after
 * sendNotification has set them.
 */
package com.lanvebex.catrgn.engine.report.generation;

import com.lanvebex.catrgn.exceptions.ReportServiceException;
import com.lanvebex.catrgn.factory.RegistryClientFactory;
import com.lanvebex.catrgn.pervasive.log.Logger;
import com.lanvebex.catrgn.pervasive.server.RegistryClient;
import com.lanvebex.catrgn.pervasive.server.RequestNfo;
import com.lanvebex.catrgn.pervasive.util.StringUtil;
import com.lanvebex.catrgn.reportNav.services.interfaces.GenerationDataInformation;
import com.lanvebex.catrgn.services.util.misc.MatrixUtils;
import com.lanvebex.i3dx.client.notifications.NotificationClientUtil;
import com.lanvebex.i3dx.client.notifications.exception.NotifException;
import com.matrixone.apps.domain.util.i18nNow;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Report3DNotification {

	/**
	 * Resolved once in the constructor and reused for every send; it stays null if the registry
	 * lookup throws.
	 */
	private String notifURL;

	private Context context;

	private RequestNfo requestInfo;

	/**
	 * tenant, user and notifData are overwritten on each sendNotification call and then read by
	 * the message builders during that same call.
	 */
	private String tenant;

	private String user;

	private Map<String, String> notifData;
	/**
	 * Internal keys of notifData; buildDataOnCompletion maps them onto the upper-case placeholder
	 * names sent to the service.
	 */
	private static final String FILE_EXTENSION = "fileType";
	private static final String REPORT_TITLE = "reportTitle";
	private static final String TEMPLATE_TITLE = "templateTitle";
	private static final String FIRST_INPUT_OBJECT = "firstInputObject";
	private static final String OWNER = "owner";
	private static final String REPORT_NAME = "reportName";
	private static final String GENERATED_DOC_ID = "generatedDocId";

	/**
	 * The values are of three kinds: identifiers sent in JSON, resource keys for the message and
	 * mail texts, and the msgType strings "started", "completed" and "failed" that the switches
	 * compare against.
	 */
	public enum NotificationConstants {

		PUSH_NOTIFICATIONID("PUSH_NOTIFICATIONID"),
		RGW_APP_ID("CATRGW_AP"),
		GENERATION_STARTED("started"),
		GENERATION_STARTED_SETTING("Notifications.Begin.Setting"),
		GENERATION_STARTED_MESSAGE("Notifications.Started.Msg"),
		GENERATION_STARTED_MAIL_TEXT("Notifications.Mail.StartedText"),
		GENERATION_COMPLETED("completed"),
		GENERATION_COMPLETED_SETTING("Notifications.Completed.Setting"),
		GENERATION_COMPLETED_MESSAGE("Notifications.Completed.Msg"),
		GENERATION_COMPLETED_MAIL_TEXT("Notifications.Mail.CompletedText"),
		GENERATION_FAILED("failed"),

		GENERATION_FAILED_MESSAGE("Notifications.Completed.Failed"),
		GENERATION_FAILED_MAIL_TEXT("Notifications.Mail.FailedText"),

		GENERATION_MAIL_REPORT_DETAILS("Notifications.Mail.ReportDetails"),
		GENERATION_MAIL_REPORT_DETAILS_WO_FIRST_OBJECT("Notifications.Mail.ReportDetailsWOFirstObject");

		private final String value;

		NotificationConstants(String v) {
			value = v;
		}

		public String getValue() {
			return value;
		}
	}

	public Report3DNotification(RequestNfo req) {
		requestInfo = req;
		// The Context comes from the request and supplies the tenant, the user and the database
		// access used later.
		context = req.getProperty(Context.class);
		notifURL = get3DNotificationsURL();
	}

	/**
	 * A msgType of "started" or "completed" selects those texts, and any other value selects the
	 * failed texts. Each send uses a 10000 timeout. A NotifException is logged and not rethrown,
	 * so the caller gets no signal that sending failed.
	 */
	public void sendNotification(String msgType, GenerationDataInformation generationDataInformation) {
		tenant = context.getTenant();
		user = context.getUser();
		if (tenant == null || tenant.isEmpty()) {
			tenant = "OnPremise";
		}

		Logger.info("Sending notification to user", new Object[0]);

		// Must run before createMessage, because every part of the message reads notifData.
		notifData = createNotificationData(generationDataInformation);
		JsonObject message = createMessage(msgType);
		String response;

		try {
			response = NotificationClientUtil.sendNotification(message.toString(), notifURL, 10000);
			// Unknown or unregistered notification: register it, then send again
			if (response == null || response.contains("470")) {
				// The registration is posted to the same URL as the message, and only the response
				// of the final resend is kept.
				response = NotificationClientUtil.sendNotification(registerNotification(), notifURL, 10000);
				response = NotificationClientUtil.sendNotification(message.toString(), notifURL, 10000);
			}
		} catch (NotifException e) {
			Logger.error("Cannot send notification from Generate Report!", new Object[] { e });
		}
	}

	/**
	 * Only the begin and completed settings are registered; failed messages reuse the completed
	 * setting (see createMessage).
	 */
	private String registerNotification() {
		Report3DNotificationData notificationConfiguration = new Report3DNotificationData();
		notificationConfiguration.setAppID(NotificationConstants.RGW_APP_ID.getValue());
		List<String> notifications = new StringList();
		notifications.add(NotificationConstants.GENERATION_STARTED_SETTING.getValue());
		notifications.add(NotificationConstants.GENERATION_COMPLETED_SETTING.getValue());
		notificationConfiguration.setNotifId(notifications);
		return generate3DNotificationRegistration(context, notificationConfiguration).toString();
	}

	/**
	 * Builds
	 * {"items":[{"type":"PUSH_NOTIFICATIONID","appID":...,"notifications":[ids],"nls":[per-language
	 * texts]}]}.
	 */
	private JsonObject generate3DNotificationRegistration(Context ctx, Report3DNotificationData notificationConfiguration) {

		Logger.entry(new Object[] { "generate3DNotificationRegistration  Entry" });

		return Json.createObjectBuilder()

				.add("items", Json.createArrayBuilder()

						.add(Json.createObjectBuilder()
								.add("type", NotificationConstants.PUSH_NOTIFICATIONID.getValue())
								.add("appID", notificationConfiguration.getAppID()).add("notifications", getNotifSettings(notificationConfiguration))

								.add("nls", getNLSJSONArray(ctx, notificationConfiguration))

						)).build();

	}

	private JsonArrayBuilder getNotifSettings(Report3DNotificationData notificationConfiguration) {

		JsonArrayBuilder Array = Json.createArrayBuilder();

		notificationConfiguration.getNotifId().forEach((v) -> Array.add(v));

		return Array;

	}

	/**
	 * For each of the six language codes, loads the emxRGN3DNotification bundle for that locale
	 * and copies every key into an object {"language":code,"values":{...}}. ResourceBundle falls
	 * back to the base bundle when a locale file is missing and throws MissingResourceException
	 * when none exists at all.
	 */
	private static JsonArray getNLSJSONArray(Context ctx, Report3DNotificationData notificationConfiguration) {
		String strNLSFile = "emxRGN3DNotification";

		String[] languageTab = { "en", "de", "fr", "it", "ja", "zh" };

		JsonArrayBuilder valArray = Json.createArrayBuilder();

		for (int count = 0; count < languageTab.length; count++) {

			ResourceBundle resAdminBundle = ResourceBundle.getBundle(strNLSFile, i18nNow.getLocale(languageTab[count]));

			Set<String> keyset = resAdminBundle.keySet();

			JsonObjectBuilder nlsObject = Json.createObjectBuilder();

			for (String key : keyset) {
				nlsObject.add(key, resAdminBundle.getString(key));
			}

			valArray.add(Json.createObjectBuilder().add("language", languageTab[count]).add("values", nlsObject));
		}

		return valArray.build();
	}

	/**
	 * The name falls back to the file name when it is a physical id, and the title falls back to
	 * the file name when it is null or empty. For example, a physical-id name with file name
	 * "Q1.pdf" gives REPORT_NAME "Q1.pdf".
	 */
	public Map<String, String> createNotificationData(GenerationDataInformation dataInfo) {
		Map<String, String> map = new HashMap<>();
		map.put(REPORT_NAME, MatrixUtils.isPhysicalId(dataInfo.getName()) ? dataInfo.getFileName() : dataInfo.getName());
		map.put(REPORT_TITLE, StringUtil.nullOrEmpty(dataInfo.getTitle()) ? dataInfo.getFileName() : dataInfo.getTitle());
		map.put(TEMPLATE_TITLE, dataInfo.getTemplate().getTitle());
		map.put(OWNER, dataInfo.getOwner());
		map.put(GENERATED_DOC_ID, dataInfo.getGeneratedDocumentId());
		map.put(FILE_EXTENSION, dataInfo.getFileExtension());
		// With no parameters the first object is the empty string, which later selects the mail
		// details text without a first object.
		map.put(FIRST_INPUT_OBJECT, (dataInfo.getNumberOfParameters() > 0 ? getFirstObjectDisplayName(requestInfo, dataInfo) : ""));
		return map;
	}

	/**
	 * Only the first value of the first parameter is used. A type such as "Standard.String" has
	 * first segment "Standard", so its value is shown as is. Any other type treats the value as an
	 * object id and shows its Title attribute.
	 */
	private String getFirstObjectDisplayName(RequestNfo requestInfo, GenerationDataInformation dataInfo) {
		String[] split = dataInfo.getParameterType(0).split("\\.");
		if ((split.length > 0) && "Standard".equals(split[0])) {
			return dataInfo.getParameterValues(0).get(0);
		} else {
			try {
				Context ctx = requestInfo.getProperty(Context.class);
				return MatrixUtils.boSelect(ctx, dataInfo.getParameterValues(0).get(0),
						new String[] { "attribute[Title]" }).getSelectData("attribute[Title]");
			} catch (MatrixException e) {
				Logger.error(e.toString(), new Object[] { e });
			}
			// An empty string is returned here, since buildDataOnCompletion cannot take a null
			// value and the mail then uses the message without a first object.
			return "";
		}
	}

	private String get3DNotificationsURL() {
		String url = null;
		try {
			RegistryClient registryClient = RegistryClientFactory.newInstance().newRegistryClient(requestInfo);
			String registerURL = registryClient.getServiceUrl("3dnotifications");
			if (registerURL.contains(":443")) {
				url = registerURL.replace(":443", "");
			} else {
				url = registerURL + "/api/notify";
			}
		} catch (ReportServiceException e) {
			Logger.error(e.getMessage(), new Object[] { e });
		}
		return url;
	}

	private JsonObject createMessage(String msgType) {

		JsonObjectBuilder message = Json.createObjectBuilder()

				.add("type", "NOTIF_UI").add("platformID", tenant).add("users_target", getUsers())

				.add("message", buildMessage(msgType));

		// The mail has two blocks in order: the status text with an image, then the report
		// details.
		message.add("mail_content", Json.createArrayBuilder()
				.add(buildMailImageText(msgType))
				.add(buildMailReportDetails()));
		// "started" maps to the begin setting and every other type to the completed setting, so
		// the ids match the two that registerNotification registers.
		message.add("service", Json.createObjectBuilder()

				.add("appID", "CATRGW_AP")

				.add("notificationID",

						msgType.equals("started") ? NotificationConstants.GENERATION_STARTED_SETTING.getValue() : NotificationConstants.GENERATION_COMPLETED_SETTING.getValue()));

		// The single message is wrapped as {"items":[message]}, the same envelope used for
		// registration.
		return Json.createObjectBuilder()

				.add("items", Json.createArrayBuilder().add(message)

				).build();

	}

	/**
	 * The owner is always a target, and the current user is added before it only when different.
	 * For example, user "a" with owner "b" gives ["a","b"], while user "b" gives ["b"].
	 */
	private JsonArrayBuilder getUsers() {
		JsonArrayBuilder u = Json.createArrayBuilder();
		if (!user.equals(notifData.get(OWNER))) {
			u.add(user);
		}
		u.add(notifData.get(OWNER));
		return u;
	}

	private JsonObjectBuilder buildMailImageText(String msgType){
		 return Json.createObjectBuilder()
				 .add("type", "image_text")
				 .add("options", Json.createObjectBuilder()
						.add("image", Json.createObjectBuilder().add("type", "default"))
						.add("text", Json.createObjectBuilder().add("nls",
								Json.createObjectBuilder()
									.add("msg", getMailContent(msgType))
									.add("data", buildDataOnCompletion())
								)
				 		)
				 );
	}

	private JsonObjectBuilder buildMailReportDetails() {
		 return Json.createObjectBuilder()
				 .add("type", "text")
				 .add("options", Json.createObjectBuilder()
						.add("nls", Json.createObjectBuilder()
								.add("msg", notifData.get(FIRST_INPUT_OBJECT).isEmpty() ?
										NotificationConstants.GENERATION_MAIL_REPORT_DETAILS_WO_FIRST_OBJECT.getValue() :
										NotificationConstants.GENERATION_MAIL_REPORT_DETAILS.getValue())
								.add("data", buildDataOnCompletion())
						)
				 );
	}

	private JsonObjectBuilder buildMessage(String msgType) {
		JsonObjectBuilder message = Json.createObjectBuilder().add("nls", Json.createObjectBuilder()

				.add("msg", getMessage(msgType))

				.add("data", buildDataOnCompletion()));
		// Only a completed notification gets a link action, and it opens the generated document
		// through buildURL.
		if (msgType.equals(NotificationConstants.GENERATION_COMPLETED.getValue())) {
			message.add("actions", Json.createArrayBuilder().add(
					Json.createObjectBuilder()
						.add("type", "link")
						.add("options",
								Json.createObjectBuilder()
										.add("event",
												Json.createObjectBuilder()
														.add("type", "url")
														.add("options",
																Json.createObjectBuilder()
																		.add("url", buildURL())
																		.add("type", "GET"))))));
		}
		return message;
	}

	private String getMessage(String msgType) {

		switch (msgType) {

		case "started":
			return NotificationConstants.GENERATION_STARTED_MESSAGE.getValue();

		case "completed":
			return NotificationConstants.GENERATION_COMPLETED_MESSAGE.getValue();

		// The default case covers "failed" and any unexpected msgType.
		default:
			return NotificationConstants.GENERATION_FAILED_MESSAGE.getValue();

		}
	}


	private String getMailContent(String msgType) {

		switch (msgType) {

		case "started":
			return NotificationConstants.GENERATION_STARTED_MAIL_TEXT.getValue();

		case "completed":
			return NotificationConstants.GENERATION_COMPLETED_MAIL_TEXT.getValue();

		default:
			return NotificationConstants.GENERATION_FAILED_MAIL_TEXT.getValue();

		}
	}


	/**
	 * A fresh builder is created on each call; one message uses it three times (message, image
	 * text, details), because a JsonObjectBuilder's content is consumed when it is added.
	 */
	private JsonObjectBuilder buildDataOnCompletion() {

		return Json.createObjectBuilder()

				.add("REPORT_NAME", notifData.get(REPORT_NAME))

				.add("REPORT_TITLE", notifData.get(REPORT_TITLE))

				.add("TEMPLATE_TITLE", notifData.get(TEMPLATE_TITLE))

				.add("FILE_TYPE", notifData.get(FILE_EXTENSION))

				.add("FIRST_INPUT_OBJECT", notifData.get(FIRST_INPUT_OBJECT))

				.add("USER", ReportPredefinedFields.getPersonFullName(context, null));

	}

	/**
	 * Builds the 3DSpace service URL followed by "/common/emxTree.jsp?objectId=" and the id that
	 * getObjectId resolves for the generated document.
	 */
	private String buildURL() {
		RegistryClient registryClient = null;
		String tenantUrl = null;
		try {
			registryClient = RegistryClientFactory.newInstance().newRegistryClient(requestInfo);
			tenantUrl = registryClient.getServiceUrl("3DSpace");
		} catch (ReportServiceException e) {
			Logger.error("Failed to retrieve service URL with MyApps {}", new Object[] { registryClient, e });
		}
		tenantUrl += "/common/emxTree.jsp?objectId=" + getObjectId();
		return tenantUrl;
	}

	/**
	 * Looks up the "id" selectable of the generated document; returns null when the document id is
	 * missing or the select throws, and logs both cases.
	 */
	private String getObjectId() {
		String result = null;
		String genDocId = notifData.get(GENERATED_DOC_ID);
		if (genDocId == null) {
			Logger.error("generatedDocId is null", new Object[0]);
		} else {
			try {
				result = MatrixUtils.boSelect(context, genDocId, new String[] { "id" }).getSelectData("id");
			} catch (MatrixException e) {
				Logger.error("Error retrieving Object ID: " + e.getMessage(), new Object[0]);
			}
		}
		return result;
	}
}
