// Stand-in for the platform notification client: POSTs the JSON message to the notification
// URL and answers the status code and body ("<code> <body>").
package com.lanvebex.i3dx.client.notifications;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import com.lanvebex.i3dx.client.notifications.exception.NotifException;

public class NotificationClientUtil {

	public static String sendNotification(String message, String url, int timeoutMillis) throws NotifException {
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofMillis(timeoutMillis))
					.header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(message)).build();
			HttpResponse<String> response = HttpClient.newBuilder().connectTimeout(Duration.ofMillis(timeoutMillis)).build()
					.send(request, HttpResponse.BodyHandlers.ofString());
			return response.statusCode() + " " + response.body();
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			throw new NotifException("Notification failed: " + e.getMessage(), e);
		}
	}
}
