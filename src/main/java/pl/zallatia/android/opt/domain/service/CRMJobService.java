/*
 * Builds the same route reminder as CRMIntentService, but runs as queued JobIntentService work
 * entered through enqueueWork. onHandleWork filters on the "RouteDetail_Notification_Data" action
 * and loads the route detail and its route kind from the RouteId and CustomerId extras. It posts a
 * notification only when both exist. The notification opens RouteDetailCardActivity with the
 * incoming extras. It shares the notification id value 500400 with CRMIntentService, so a post
 * from either service replaces a reminder shown by the other.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMJobService extends JobIntentService
{

    /**
     * JobIntentService needs a stable job id per service class. Every enqueue here uses the same
     * id, so all reminders run through one queue, one at a time.
     */
    private static final int JOB_ID = 1000;
    private static final int NOTIFICATION_ID = 500400;
    SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Static entry point for callers. The intent is later delivered to onHandleWork on a
     * background thread, not on the caller's thread.
     */
    public static void enqueueWork(Context context, Intent work)
    {
        enqueueWork(context, CRMJobService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent)
    {
        // The constant is on the left, so an intent with no action is skipped instead of throwing.
        if ("RouteDetail_Notification_Data".equals(intent.getAction()))
        {
            RouteDetail routeDetail = null;
            RouteKind routeKind = null;
            int routeId = intent.getIntExtra("RouteId", -1);
            int customerId = intent.getIntExtra("CustomerId", -1);

            // Defaults of -1 for absent extras fail this check, so no database lookup is made.
            if (routeId > 0 && customerId > 0)
            {
                try
                {
                    // Any lookup exception is reported to ExceptionHandler and leaves routeKind
                    // null. A null routeKind skips the notification, as does a detail with no
                    // route kind id.
                    routeDetail = RouteDetail.find(routeId, customerId);
                    if (routeDetail.getRouteKindId() != null)
                        routeKind = RouteKind.find(routeDetail.getRouteKindId());
                }
                catch (Exception ex)
                {
                    ExceptionHandler.handleException(ex);
                }
            }

            if (routeDetail != null && routeKind != null)
            {
                // The compat builder takes the channel id in its constructor and ignores it on
                // releases before API 26, so no version check is needed here.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "reminderNotificationChannel");
                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 500, 500);
                // The title is "routeName [yyyy-MM-dd HH:mm:ss]" followed by a newline. A null
                // planned hour gives empty brackets.
                builder.setContentTitle(routeKind.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]" + "\n");
                builder.setContentText((routeDetail.getCustomer().getName() != null ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n" + (routeDetail.getRemarks() != null ? routeDetail.getRemarks() : ""));
                builder.setSmallIcon(R.drawable.app_gray_ico);


                // When no default notification sound exists, the result is null and no sound is
                // set.
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (notification != null)
                {
                    builder.setSound(notification);
                }

                // putExtras copies every extra of the work intent, including RouteId and
                // CustomerId, onto the activity intent, so the opened card can locate the same
                // route detail.
                builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, RouteDetailCardActivity.class).putExtras(intent), PendingIntent.FLAG_IMMUTABLE));
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, builder.build());

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_Tag:");
                // Acquiring with a 1000 ms timeout means the lock is dropped after one second even
                // if release were never reached. The flags make the acquire switch the screen on.
                wakeLock.acquire(1000);

                wakeLock.release();
            }
        }
    }

    /**
     * Returns "" for a null date, otherwise the date and the time joined by one space.
     */
    private String formatDateTime(Date date)
    {
        return date != null ? _dateTimeFormat.format(date) + " " + _timeFormat.format(date) : "";
    }

    /**
     * Concatenates city with ", ", then street with " ", then the number, leaving out null parts.
     * City "A", street "B" and number null give "A, B ".
     */
    private String parseCustomerAddress(RouteDetail routeDetail)
    {
        final String comma = ", ";
        String city = routeDetail.getCustomer().getCity();
        String street = routeDetail.getCustomer().getStreet();
        String locumNumber = routeDetail.getCustomer().getLocumNumber();
        StringBuilder stringBuilder = new StringBuilder();
        if (city != null)
        {
            stringBuilder.append(city);
            stringBuilder.append(comma);
        }
        if (street != null)
        {
            stringBuilder.append(street);
            stringBuilder.append(" ");
        }
        if (locumNumber != null)
            stringBuilder.append(locumNumber);

        return stringBuilder.toString();
    }
}
