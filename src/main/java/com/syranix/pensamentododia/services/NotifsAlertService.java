/*
 * Started service that runs a content update and, when new items arrive, posts one quote as a
 * system notification. Control moves through callbacks: onStartCommand starts UpdateHelper;
 * onUpdateSuccess either asks GenerateNotifsHelper for notifications or, like onUpdateError, calls
 * generateAlarma and stops. onNotifsGenerated then picks the notification to show, optionally
 * fetches a picture, posts the notification and stops the service. The fields mLocalResId and
 * mBitmap carry the chosen image from startNotificationProcess to createAndroidNotif, where they
 * decide between big-picture and big-text style.
 */
package com.syranix.pensamentododia.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;

import com.syranix.pensamentododia.Constants;
import com.syranix.pensamentododia.R;
import com.syranix.pensamentododia.app.StandAloneApp;
import com.syranix.pensamentododia.helpers.GenerateNotifsHelper;
import com.syranix.pensamentododia.helpers.UpdateHelper;
import com.syranix.pensamentododia.helpers.listeners.GenerateNotifsListener;
import com.syranix.pensamentododia.helpers.listeners.UpdateListener;
import com.syranix.pensamentododia.model.notifications.NotifRandomQuotes;
import com.syranix.pensamentododia.utils.Utils;
import com.syranix.quotes.shared.utils.ImageDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.List;

public class NotifsAlertService extends Service implements UpdateListener, GenerateNotifsListener {

  /**
   * Taken once when the service object is constructed and used for notification data and
   * preferences.
   */
  final StandAloneApp app          = StandAloneApp.getInstance();
  /**
   * Picture taken from the memory cache or a download; null means no downloaded image.
   */
  Bitmap              mBitmap      = null;
  /**
   * Drawable id resolved from the notification's media resource name; 0 when there is no name or
   * no matching drawable.
   */
  private int         mLocalResId;

  @Override
  public void onCreate() {
    Log.d("Update", "NotifsAlertService, onCreate()");
    // Registered here, before onStartCommand triggers the update, and released in onDestroy.
    UpdateHelper.getInstance().setUpdateListener(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.d("Update", "NotifsAlertService, onStartCommand(), flags="+flags);
    UpdateHelper.getInstance().Update(this, false);
    // The system does not recreate this service after killing it unless it is started again.
    return Service.START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    Log.d("Update", "NotifsAlertService, onBind()");
    // Binding is not supported; the service is only started.
    return null;
  }

  @Override
  public void onDestroy() {
    Log.d("Update", "NotifsAlertService, onDestroy()");
    UpdateHelper.getInstance().releaseUpdateListener(this);
    GenerateNotifsHelper.getInstance().releaseGenerateNotifsListener(this);
  }

  @Override
  public void onUpdateSuccess(int newItems) {
    Log.d("Update", "NotifsAlertService, onUpdateSuccess(), newItems="+newItems);
    // New items lead to a notification. Otherwise, and also on error, only generateAlarma() is
    // called and the service ends.
    if (newItems > 0)
      GenerateNotifsHelper.getInstance().generateNotification(this, true);
    else {
      GenerateNotifsHelper.getInstance().generateAlarma();
      stopSelf();
    }
  }

  @Override
  public void onUpdateError() {
    Log.d("Update", "NotifsAlertService, onUpdateError()");
    GenerateNotifsHelper.getInstance().generateAlarma();
    stopSelf();
  }

  @Override
  public void onNotifsGenerated() {
    Log.d("Update", "NotifsAlertService, onNotifsGenerated()");
    startNotificationProcess();
  }

  private void startNotificationProcess() {
    Log.d("Update", "NotifsAlertService, startNotificationProcess()");
    final NotifRandomQuotes appNotif = app.getNotifications().getNotifToShow(app.getPreferences());
    // When no valid notification is available, the service stops without posting anything.
    if (!NotifRandomQuotes.isANotifValid(appNotif)) {
      Log.d("Update", "NotifsAlertService, showNotification(), isANotifValid! se va!");
      stopSelf();
    } else {

      // Reset on each run because the value is kept in a field.
      mLocalResId = 0;
      if (appNotif.getMediaResName() != null && !appNotif.getMediaResName().equals("") )
        mLocalResId = StandAloneApp.getContext().getResources().getIdentifier(appNotif.getMediaResName(), "drawable", StandAloneApp.getContext().getPackageName());

      // Try the image already in the memory cache first
      if (isImageArticle(appNotif) && mLocalResId == 0) {
        String mediaUrl = appNotif.getMediaUrl();
        ImageDisplayer.getInstance().getImageLoader();
        List<Bitmap> bms = MemoryCacheUtils.findCachedBitmapsForImageUri(mediaUrl, ImageLoader.getInstance().getMemoryCache());
        if (appNotif.getMediaUrl() != null && bms != null && bms.size() > 0) {
          mBitmap = bms.get(0);
        }
      }
      // Downloads only when still no image was found and the device is online. The thumbnail URL
      // wins over the media URL: a null thumb with media "x" loads "x", while an empty thumb shows
      // the notification without a picture.
      if (isImageArticle(appNotif) && mLocalResId == 0 && mBitmap == null && Utils.isOnline(this)) {
        String imgUrl = null;
        if (appNotif.getThumbUrl() != null)
          imgUrl = appNotif.getThumbUrl();
        else
          imgUrl = appNotif.getMediaUrl();
        if (imgUrl != null && !imgUrl.equals("")) {
          // Every terminal callback posts the notification. Failure and cancel clear mBitmap,
          // which leads to the big-text style.
          ImageDisplayer.getInstance().getImageLoader().loadImage(imgUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
              mBitmap = null;
              showNotification(appNotif);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
              mBitmap = loadedImage;
              showNotification(appNotif);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
              mBitmap = null;
              showNotification(appNotif);
            }
          });
        }
        else
          showNotification(appNotif);
      }
      else
        showNotification(appNotif);
    }
  }

  private boolean isImageArticle(NotifRandomQuotes appNotif) {
    return appNotif.getArticleType() != null && appNotif.getArticleType().equals("I");
  }

  private void showNotification(NotifRandomQuotes appNotif) {
    Log.d("Update", "NotifsAlertService, showNotification()");

    // sets an ID for the notification, so it can be updated
    NotificationManager mNotificationManager =
        (NotificationManager) StandAloneApp.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    // A fixed id means each new notification replaces the one shown before.
    mNotificationManager.notify(Constants.NOTIFICATION_ID, createAndroidNotif(appNotif));

    // The shown item is removed from the stored notifications after posting.
    app.getNotifications().deleteNotifShown(app.getPreferences());

    stopSelf();
  }


  private Notification createAndroidNotif(NotifRandomQuotes appNotif) {
    Log.d("Update", "NotifsAlertService, createAndroidNotif()");

    // The large icon is decoded from the same resource as the small icon.
    Bitmap bm = BitmapFactory.decodeResource(getResources(), appNotif.getResIconId());
    NotificationCompat.Builder mBuilder =
        new NotificationCompat.Builder(StandAloneApp.getContext())
            .setSmallIcon(appNotif.getResIconId())
            .setLargeIcon(bm)
            .setContentTitle(appNotif.getTitle())
            .setContentText(getNotifText(appNotif.getText()))
            .setColor(StandAloneApp.getContext().getResources().getColor(R.color.pdd_primary)) // Color of the small notif icon, only used from API21
            .setAutoCancel(true);

    Intent intent = new Intent(StandAloneApp.getContext(), appNotif.getToActivity()).setFlags(
        Intent.FLAG_ACTIVITY_SINGLE_TOP |
            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    // Extras are added only for target activities that need them to open a given article.
    if (appNotif.toActivityNeedsExtras()) {
      intent.putExtra("cameFrom", "NOTIFICATION");
      intent.putExtra("articleId", appNotif.getArticleId());
    }

    // Builds an artificial back stack so UP navigation leads to the parent activities
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(StandAloneApp.getContext());
    // The target activity's parent stack is added, so Up navigation returns through its parents.
    stackBuilder.addParentStack(appNotif.getToActivity());
    stackBuilder.addNextIntent(intent);
    PendingIntent pi =
        stackBuilder.getPendingIntent(
          0,
          PendingIntent.FLAG_ONE_SHOT |
          PendingIntent.FLAG_UPDATE_CURRENT); // if the pending intent already exists, its extra data is replaced by the new intent's
    mBuilder.setContentIntent(pi);

    // The big-picture style is used when either a local drawable or a bitmap exists; otherwise the
    // big-text style is used.
    if (mLocalResId == 0 && mBitmap == null)
      mBuilder.setStyle(makeBigTextStyle(appNotif));
    else
      mBuilder.setStyle(makeBigPictureStyle(appNotif));

    return mBuilder.build();
  }

  /**
   * Texts over 200 characters are cut to their first 195, trimmed and ended with an ellipsis, so a
   * 250-character text becomes at most 196 characters; a 200-character text stays whole. Null or
   * empty text is replaced by a fallback string resource.
   */
  private String getNotifText(String aText) {
    String notifText;
    if (aText != null && !aText.equals("")) {
      notifText = aText;
      // Long texts are cut and end with an ellipsis
      if (aText.length() > 200)
        notifText = aText.substring(0, 195).trim() + "\u2026";
    } else
      notifText = StandAloneApp.getContext().getResources().getString(R.string.notifs_article_no_quote_text) ;

    return notifText;
  }

  private NotificationCompat.BigTextStyle makeBigTextStyle(NotifRandomQuotes appNotif) {
    Log.d("Update", "NotifsAlertService, makeBigTextStyle()");
    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    bigTextStyle.setBigContentTitle(appNotif.getTitle());
    bigTextStyle.bigText(getNotifText(appNotif.getText()));
    return bigTextStyle;
  }

  private NotificationCompat.BigPictureStyle makeBigPictureStyle(NotifRandomQuotes appNotif) {
    Log.d("Update", "NotifsAlertService, makeBigPictureStyle()");
    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
    bigPictureStyle.setBigContentTitle(appNotif.getTitle());
    // A local drawable takes precedence over a cached or downloaded bitmap.
    if (mLocalResId != 0) {
      Log.d("Update", "NotifsAlertService, makeBigPictureStyle(), IF mLocalResId");
      bigPictureStyle.bigPicture(
          BitmapFactory.decodeResource(StandAloneApp.getContext().getResources(), mLocalResId));
    }
    else if (mBitmap != null) {
      Log.d("Update", "NotifsAlertService, makeBigPictureStyle(), mBitmap != null");
      bigPictureStyle.bigPicture(mBitmap);
    }

    // The summary shows the quote text beneath the picture in the expanded notification.
    bigPictureStyle.setSummaryText(getNotifText(appNotif.getText()));
    return bigPictureStyle;
  }

}
