/*
 * Plain holder of an app id, a list of notification setting ids and a key; registerNotification
 * fills the first two, and generate3DNotificationRegistration reads them into the registration
 * JSON.
 */
package com.lanvebex.catrgn.engine.report.generation;

import java.util.List;

public class Report3DNotificationData {

	private String app_ID = null;

	private List<String> notifId = null;

	private String notifKey = null;

	public void setAppID(String app_ID) {
		this.app_ID = app_ID;
	}

	public String getAppID() {
		return app_ID;
	}

	public void setNotifId(List<String> notifId) {
		this.notifId = notifId;
	}

	public List<String> getNotifId() {
		return notifId;
	}

	public void setNotificationKey(String notificationKey) {
		notifKey = notificationKey;
	}

	public String getNotificationKey() {
		return notifKey;
	}

}
