/*
 * Posts the app's status-bar notifications through one lazily created singleton that reuses a
 * single NotificationCompat.Builder. Id 0 is the ongoing own-status notification, a colleague's id
 * carries that colleague's presence, and 10000 plus a colleague id carries alerts. Because the
 * builder is shared, each method sets the builder fields it depends on before building, and
 * updateOngoing puts back the stored content intent. Every post is gated by the notifications-on
 * setting, and a hidden color cancels a colleague's notification instead.
 */
package com.rallenex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.rallenex.status.PresenceManager;

public class RallenexNotifier {
    /**
     * Log tag for the "Notify" entries that record notification ids.
     */
    private static String tag = RallenexNotifier.class.getSimpleName();

    /**
     * Created by the first getInstance call and never reset here. The context passed on that call
     * supplies the services and builder used from then on.
     */
    static private RallenexNotifier instance;

    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Opens the main activity. It is kept so updateOngoing can restore it after colleague and
     * alert notifications have replaced the builder's content intent.
     */
    private PendingIntent contentIntent;

    private RallenexNotifier(Context context) {
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.applicationicon);
        // The builder starts with the CLIENT setting as title and the not-on status message as
        // text.
        CharSequence contentTitle = RallenexApplication.settings.getParameter("CLIENT");
        builder.setContentTitle(contentTitle);
        CharSequence contentText = context.getText(R.string.alertmessagemexoff);
        builder.setContentText(contentText);
        builder.setWhen(System.currentTimeMillis()+100);
        builder.setOngoing(true);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, RallenexActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT discards any existing pending intent with request code 0 for this
        // intent before creating this one.
        contentIntent = PendingIntent.getActivity(context, 0, resultIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(contentIntent);

    }

    /**
     * Lazy and unsynchronized. Only the first call's context is used; later contexts are ignored.
     */
    static public RallenexNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new RallenexNotifier(context);
        }
        return instance;
    }

    /**
     * Builds the own-status line. With MEXNAME set, it is the contact name for that value, a
     * space, and the ison or isoff string. Without MEXNAME, it is one of two fixed messages.
     */
    static public String getStatusText(Context context, boolean myStatus) {
        String mex = RallenexApplication.settings.getParameter("MEXNAME");
        if (mex != null) {
            if (myStatus) {
                return new StringBuilder().append(RallenexApplication.dataStore.getContactName(mex)).append(" ").append(
                        context.getString(R.string.ison)).toString();
            } else {
                return new StringBuilder().append(RallenexApplication.dataStore.getContactName(mex)).append(" ").append(
                        context.getString(R.string.isoff)).toString();
            }
        } else {
            if (myStatus) {
                return context.getText(R.string.alertmessagemexon).toString();
            } else {
                return context.getText(R.string.alertmessagemexoff).toString();
            }
        }
    }

    /**
     * Posts or updates the colleague's presence notification under the colleague id; tapping it
     * opens the status screen. A hidden color cancels it instead. Notifications turned off, or no
     * presence description, post nothing.
     */
    public void showStatusNotification(Context context, int colleagueId, int color,
            long timestamp, boolean silent) {
        CharSequence contentTitle;
        CharSequence contentText;

        boolean hidden = RallenexApplication.configStore.isHidden(color);
        AppLog.instance.log(tag, "Notify " + colleagueId);

        if (!hidden) {
            if (RallenexApplication.settings.isNotificationsOn()) {
                contentTitle = PresenceManager.describePresence(context, colleagueId);
                if (contentTitle != null) {
                    contentText = "";
                    // A zero timestamp leaves the text empty, so only the presence title shows.
                    if (timestamp != 0) {
                        contentText = PresenceManager.getDisplayValue(context, colleagueId);
                    }
                    Intent resultIntent = new Intent(context, RallenexStatusActivity.class);
                    // The notification id is the request code, so no notification gets
                    // another's pending intent.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, colleagueId,
                            resultIntent, PendingIntent.FLAG_ONE_SHOT);

                    int colleagueIcon = RallenexApplication.configStore
                            .getWidgetDrawable(color);
                    builder.setSmallIcon(colleagueIcon);
                    builder.setContentTitle(contentTitle);
                    builder.setTicker(contentTitle);
                    builder.setContentText(contentText);
                    // These setters undo what earlier posts left on the shared builder. For
                    // example, ongoing is turned off again, and setDefaults(0) drops the sound and
                    // lights an alert may have set.
                    builder.setWhen(System.currentTimeMillis()+500);
                    builder.setAutoCancel(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setOngoing(false);
                    builder.setDefaults(0);
                    builder.setContentIntent(resultPendingIntent);
                    // Reusing the colleague id replaces that colleague's earlier notification
                    // rather than adding a second one.
                    notificationManager.notify(colleagueId, builder.build());
                }
            }
        } else {
            // Cancelling removes any notification left from when this color was visible.
            notificationManager.cancel(colleagueId);
        }
    }

    /**
     * Same flow as showStatusNotification, except the text is always the given colleagueInfo, with
     * no timestamp check.
     */
    public void showColleagueNotification(Context context, int colleagueId, int color,
            String colleagueInfo) {
        CharSequence contentTitle;
        CharSequence contentText;

        boolean hidden = RallenexApplication.configStore.isHidden(color);
        AppLog.instance.log(tag, "Notify " + colleagueId);

        if (!hidden) {
            if (RallenexApplication.settings.isNotificationsOn()) {
                contentTitle = PresenceManager.describePresence(context, colleagueId);
                if (contentTitle != null) {
                    contentText = colleagueInfo;
                    PendingIntent colleaguePendingIntent;
                    Intent resultIntent = new Intent(context, RallenexStatusActivity.class);
                    colleaguePendingIntent = PendingIntent.getActivity(context, colleagueId,
                            resultIntent, PendingIntent.FLAG_ONE_SHOT);
                    int colleagueIcon = RallenexApplication.configStore.getWidgetDrawable(color);

                    builder.setSmallIcon(colleagueIcon);
                    builder.setTicker(contentTitle);
                    builder.setContentTitle(contentTitle);
                    builder.setContentText(contentText);
                    builder.setWhen(System.currentTimeMillis()+500);
                    builder.setAutoCancel(true);
                    builder.setOnlyAlertOnce(true);
                    builder.setOngoing(false);
                    builder.setDefaults(0);
                    builder.setContentIntent(colleaguePendingIntent);

                    notificationManager.notify(colleagueId, builder.build());
                }
            }
        } else {
            notificationManager.cancel(colleagueId);
        }
    }

    public void showAlert(Context context, int colleagueId, String contentTitle,
            String contentText, Intent resultIntent) {
        // The offset separates alerts from presence notifications. For example, colleague 7's
        // alert uses 10007, while its presence uses 7 and the ongoing notification uses 0. The
        // ranges stay apart only while colleague ids are below 10000.
        int notificationId = 10000 + colleagueId;
        if (RallenexApplication.settings.isNotificationsOn()) {
            // Null text posts nothing. A null resultIntent gives an alert that opens nothing when
            // tapped.
            if (contentText != null) {
                if (resultIntent != null) {
                    // A new alert replaces the one shown under its id, and so does its pending intent.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(context, notificationId,
                            resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(resultPendingIntent);
                } else {
                    builder.setContentIntent(null);
                }
                builder.setSmallIcon(R.drawable.redmex);
                builder.setTicker(contentText);
                builder.setContentTitle(contentTitle);
                builder.setContentText(contentText);
                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOnlyAlertOnce(true);
                builder.setOngoing(false);
                // Colleague id -99999 posts without sound or lights; every other id uses the
                // default sound and lights.
                if (colleagueId != -99999) {
                    builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                } else {
                    builder.setDefaults(0);
                }
                AppLog.instance.log(tag, "Notify " + notificationId);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    /**
     * Posts the ongoing id-0 notification with the own status from getStatusText, using a green
     * icon when on and a red one when off. With notifications turned off, it cancels id 0 instead.
     */
    public void updateOngoing(Context context, boolean myStatus) {
        CharSequence contentText = getStatusText(context, myStatus);
        // The ongoing notification opens the main screen, silently, whatever the builder showed last.
        builder.setContentIntent(contentIntent);
        builder.setDefaults(0);
        if (myStatus) {
            if (RallenexApplication.settings.isNotificationsOn()) {
                builder.setContentTitle(RallenexApplication.settings.getParameter("CLIENT"));
                builder.setSmallIcon(R.drawable.greenmex);
                builder.setTicker(contentText);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentText(contentText);
                // Ongoing and not auto-cancelled, so tapping it does not remove it. onlyAlertOnce
                // false lets each update show its ticker again.
                builder.setAutoCancel(false);
                builder.setOnlyAlertOnce(false);
                builder.setOngoing(true);
                notificationManager.notify(0, builder.build());
            } else {
                notificationManager.cancel(0);
            }
        } else {
            if (RallenexApplication.settings.isNotificationsOn()) {
                builder.setContentTitle(RallenexApplication.settings.getParameter("CLIENT"));
                builder.setSmallIcon(R.drawable.redmex);
                builder.setTicker(contentText);
                builder.setWhen(System.currentTimeMillis());
                builder.setContentText(contentText);
                builder.setAutoCancel(false);
                builder.setOnlyAlertOnce(false);
                builder.setOngoing(true);
                notificationManager.notify(0, builder.build());
            } else {
                notificationManager.cancel(0);
            }
        }
        // Logged whether id 0 was posted or cancelled.
        AppLog.instance.log(tag, "Notify " + 0);
    }

}
