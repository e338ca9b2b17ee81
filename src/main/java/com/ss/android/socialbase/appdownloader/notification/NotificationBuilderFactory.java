/*
 * Declares one factory method that returns a notification builder for a given context and string.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.content.Context;

public interface NotificationBuilderFactory {
    androidx.core.app.NotificationCompat.Builder createBuilder(Context context, String s);
}
