/*
 * Stand-in for the Android support library's NotificationCompat. support-compat (com.android.support:
 * support-compat 28.0.0) is served only as an AAR, which Maven puts on no compile class path (a
 * system-scope path into target/ fails at dependency resolution). Only the Builder members the app
 * calls; each hands on to android.app.Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		@SuppressWarnings("deprecation")
		public Builder setContent(RemoteViews views) {
			mBuilder.setContent(views);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
