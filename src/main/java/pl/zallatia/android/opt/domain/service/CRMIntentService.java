/*
 * Turns a route-reminder intent into one system notification, handled on the IntentService worker
 * thread. onHandleIntent acts only on the "RouteDetail_Notification_Data" action. It loads the
 * route detail from the RouteId and CustomerId extras, then that detail's route kind, and posts
 * only when both loads succeed. The title is built from the route name and formatDateTime, and the
 * text from the customer name, parseCustomerAddress and the remarks. Every post uses
 * NOTIFICATION_ID, so a newer reminder replaces the one still on screen.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Notification.NotificationMessage;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMIntentService extends IntentService
{
 private static final int NOTIFICATION_ID = 500400;
 private static final String CHANNEL_ID = "reminderNotificationChannel";
 /**
  * formatDateTime joins the two patterns with a space into "yyyy-MM-dd HH:mm:ss". Both instances
  * are shared by every call on this service.
  */
 SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
 SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

 public CRMIntentService() {
  super("CRMIntentService");
 }

 @Override
 protected void onHandleIntent(Intent intent)
 {
  if(intent.getAction().equals("RouteDetail_Notification_Data"))
  {
   RouteDetail routeDetail = null;
   RouteKind routeKind = null;
   // A missing extra falls back to -1, which fails the positive check below, so no lookup runs.
   Integer routeId = intent.getIntExtra("RouteId", -1);
   Integer customerId =  intent.getIntExtra("CustomerId", -1);
   if(routeId > 0 && customerId > 0)
   {
    try
    {
     // Any exception in either lookup goes to ExceptionHandler and leaves routeKind null. A null
     // routeKind suppresses the notification below, as does a detail with no route kind id.
     routeDetail = RouteDetail.find(routeId, customerId);
     if(routeDetail.getRouteKindId() != null)
      routeKind = RouteKind.find(routeDetail.getRouteKindId());
    }
    catch(Exception ex)
    {
     ExceptionHandler.handleException(ex);
    }
   }
   if (routeDetail != null && routeKind != null)
   {
    Notification.Builder builder = new Notification.Builder(this);
    // Notification.Builder.setChannelId exists only from API 26, where a notification must name a
    // channel. Older releases skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
     builder.setChannelId(CHANNEL_ID);
    builder.setAutoCancel(true);
    // Asks for a blue LED that is on for 500 ms and off for 500 ms, on devices that have one.
    builder.setLights(Color.BLUE, 500, 500);

    // The trailing "\n" stays part of the title. A null planned hour yields empty brackets, for
    // example "Name []".
    builder.setContentTitle(routeKind.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]" + "\n");
    builder.setContentText((routeDetail.getCustomer().getName() != null ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n" + (routeDetail.getRemarks() != null ? routeDetail.getRemarks() : ""));
    builder.setSmallIcon(R.drawable.app_gray_ico);
    Uri notification = RingtoneManager
            .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    // getDefaultUri returns null when the device has no default notification sound, and the
    // builder's sound is then left unset.
    if(notification != null)
    {
     builder.setSound(notification);
    }

    // Tapping sends a broadcast to NotificationMessage, and auto-cancel removes the notification.
    // FLAG_IMMUTABLE stops whoever fires the PendingIntent from changing the wrapped intent.
    builder.setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationMessage.class), PendingIntent.FLAG_IMMUTABLE));

    NotificationManager notificationManager = (NotificationManager) this.getSystemService(Service.NOTIFICATION_SERVICE);
    notificationManager.notify(NOTIFICATION_ID, builder.getNotification());

    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, rather than only keeping
    // an already-lit screen awake.
    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
    wakeLock.acquire();

    wakeLock.release();
   }
  }
 }

 private String formatDateTime(Date date) {
  return date != null ? _dateTimeFormat.format(date) + " " + _timeFormat.format(date) : "";
 }
 /**
  * Returns "city, street number" and skips each null part. City "A", street null and number "5"
  * give "A, 5". All three null give "".
  */
 private String parseCustomerAddress(RouteDetail routeDetail) {
  final String comma = ", ";
  String city = routeDetail.getCustomer().getCity();
  String street = routeDetail.getCustomer().getStreet();
  String locumNumber = routeDetail.getCustomer().getLocumNumber();
  StringBuilder stringBuilder = new StringBuilder();
  if(city != null)
  {
   stringBuilder.append(city);
   stringBuilder.append(comma);
  }
  if(street != null)
  {
   stringBuilder.append(street);
   stringBuilder.append(" ");
  }
  if(locumNumber != null)
   stringBuilder.append(locumNumber);

  return stringBuilder.toString();
 }
}
