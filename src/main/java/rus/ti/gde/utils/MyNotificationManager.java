/*
 * Builds and posts Android status-bar notifications: each show method creates the same channel on
 * Oreo and later, then fills a NotificationCompat builder with a fixed set of icons. An instance
 * holds only the Context it is given, and NotificationReceiver creates a new one for each
 * broadcast it handles. Notifications are keyed by the int ids below, so posting again under an id
 * replaces the earlier notification, and NotifCancelALL or NotifCancel remove them by id. The
 * static notifMap is shared by every instance and feeds the grouped inbox in
 * showSmallNotification. The big-picture methods download their image synchronously through
 * getBitmapFromURL.
 */
package rus.ti.gde.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.ArrayMap;
import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import rus.ti.gde.R;

public class MyNotificationManager {
	private Context mCtx;
	
	/**
	 * These ids are passed to notify and cancel, and ID_SMALL_NOTIFICATION and ID_BIG_NOTIFICATION
	 * are also used as PendingIntent request codes. Two notifications replace each other only when
	 * they are posted under the same id.
	 */
	public int ID_BIG_NOTIFICATION = 234;
	public int ID_SMALL_NOTIFICATION = 235;
	public int ID_NOTIFICATION = 415;
	public int ID_NOTIFICATION_BL= 789;
	public int ID_NOTIFICATION_enable= 1234;
	
	public MyNotificationManager(Context mCtx){
		this.mCtx = mCtx;
	}

	public static ArrayList<String> notifications = new ArrayList<String>();
	/**
	 * Because it is static, the counts outlive any single instance for the life of the process. It
	 * maps each message text to how many times showSmallNotification has received it, and that
	 * method keeps it to at most five distinct texts.
	 */
	public static ArrayMap<String,Integer> notifMap = new ArrayMap<String, Integer>();

	/**
	 * NotifCancelALL and NotifCancel look this up on first use and then reuse it; the show methods
	 * fetch their own local manager instead.
	 */
	NotificationManager notificationManager;
	/**
	 * Removes whatever is posted under ID_BIG_NOTIFICATION, ID_SMALL_NOTIFICATION, ID_NOTIFICATION
	 * and ID_NOTIFICATION_BL. The ongoing ID_NOTIFICATION_enable notification, the id 1 used by
	 * showBigNotification and caller-chosen ids from showSmallNotificationWithBut are left in
	 * place. Cancelling an id with nothing posted has no effect.
	 */
	public void NotifCancelALL() {
		if(notificationManager==null)notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(ID_BIG_NOTIFICATION);
		notificationManager.cancel(ID_SMALL_NOTIFICATION);
		notificationManager.cancel(ID_NOTIFICATION);
		notificationManager.cancel(ID_NOTIFICATION_BL);

	}

	//Показываем активированность
	public void showNotification_enable(String title, String message, Intent intent) {

		// Tapping the notification opens the given activity intent. Request code
		// ID_SMALL_NOTIFICATION with FLAG_UPDATE_CURRENT means that a matching earlier
		// PendingIntent from this class gets this intent's extras in place of its own.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notifManager= (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel  mChannel=null;
		// The NOTIFICATION_CHANNEL_ID of the notification channel.
		// The user-visible name of the channel.
		String channelId="my_channel_id_01",name="";

		//version above oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Oreo and later the builder priority is ignored, and importance, lights and
			// vibration come from the channel. Every method registers the same channel id, and
			// registering an id that already exists does not change the importance and alert
			// settings it was first created with.
			name = mCtx.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_MAX;
			mChannel = new NotificationChannel(channelId, name,importance);
			mChannel.setDescription(title);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			// The pattern alternates off and on durations in milliseconds: start at once, vibrate
			// 1000, pause 500, vibrate 1000.
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notifManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mCtx, channelId);

		// With setOngoing(true) and setAutoCancel(false), this notification stays in the shade
		// until it is cancelled by its id.
		mBuilder.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(title)
				.setContentIntent(resultPendingIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(title)
				.setContentText(message).setOngoing(true);

		notifManager.notify(ID_NOTIFICATION_enable, mBuilder.build());
	}

	//displaying small notification with buttons
	public void showSmallNotificationWithBut(String title, String message,String notifID, Intent intent,Intent intent_cancel,String Info) {
		// The JSON and ava extras are copied from the caller's intent onto intent_YES, so
		// NotificationReceiver can read them back when the accept button fires.
		String jsnStringData = intent.getStringExtra("jsnStringData");
		String ava = intent.getStringExtra("ava");
		Intent intent_YES = new Intent(mCtx,NotificationReceiverO.class);
		intent_YES.setAction("YES_ACTION");
		intent_YES.putExtra("jsnStringData",jsnStringData);
		intent_YES.putExtra("ava", ava);
		//версия ниже Oreo
		PendingIntent resultPendingIntent_YES = PendingIntent.getBroadcast(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Both buttons send broadcasts rather than starting activities, and the decline button
		// always uses the caller's intent_cancel unchanged.
		PendingIntent resultPendingIntent_CANCEL = PendingIntent.getBroadcast(mCtx, ID_SMALL_NOTIFICATION, intent_cancel, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationChannel  mChannel=null;
		// The NOTIFICATION_CHANNEL_ID of the notification channel.
		// The user-visible name of the channel.
		String channelId="my_channel_id_01",name="";
		NotificationManager notifManager= (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);


		//version above oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			name = mCtx.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_MAX;
			mChannel = new NotificationChannel(channelId, name,importance);
			mChannel.setDescription(title);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notifManager.createNotificationChannel(mChannel);
			// On Oreo and later the accept button is rebuilt to target NotificationReceiverO
			// explicitly with YES_ACTION. On older versions it broadcasts the caller's intent as
			// given.
			resultPendingIntent_YES = PendingIntent.getBroadcast(mCtx, ID_SMALL_NOTIFICATION, intent_YES, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		/*
		 * Creating action buttons for notification
		 * 1st param is icon for icon
		 * 2nd param is title for icon
		 * 3rd param is intent for icon
		 */
		NotificationCompat.Action action_YES = new NotificationCompat.Action.Builder(R.drawable.ic_menu_yes, "разрешить", resultPendingIntent_YES).build();
		NotificationCompat.Action action_CANCEL = new NotificationCompat.Action.Builder(R.drawable.ic_menu_no, "отклонить", resultPendingIntent_CANCEL).build();
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mCtx, channelId);

		mBuilder.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(title)
				.setPriority(Notification.PRIORITY_MAX)
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(title)
				.setContentText(message).setContentInfo(Info);

		//начиная с Oreo кнопки добавляются через Action
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			 mBuilder.addAction(action_YES);
			 mBuilder.addAction(action_CANCEL);

		}else{//старые версии присобачить кнопки
			// Older versions get the same icons, labels and PendingIntents through the
			// three-argument addAction overload instead of the prebuilt Action objects.
			mBuilder
				.addAction(R.drawable.ic_menu_yes, "разрешить", resultPendingIntent_YES)
				.addAction(R.drawable.ic_menu_no, "отклонить", resultPendingIntent_CANCEL);
		}

		// The notification id is parsed from notifID, so a non-numeric string throws
		// NumberFormatException before anything is posted. Reusing a numeric id replaces the
		// notification shown under it.
		notifManager.notify(Integer.valueOf(notifID), mBuilder.build());




	}

	//Display big notification
	public void showBigNotification(String title, String message, String imageUrl,String NotificationId, Intent intent) {
		// Request code ID_BIG_NOTIFICATION keeps this PendingIntent apart from the ones built with
		// ID_SMALL_NOTIFICATION.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_BIG_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notifManager= (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel  mChannel=null;
		// The NOTIFICATION_CHANNEL_ID of the notification channel.
		// The user-visible name of the channel.
		String channelId="my_channel_id_01",name="";

		//version above oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			name = mCtx.getString(R.string.app_name);
			int importance = NotificationManager.IMPORTANCE_MAX;
			mChannel = new NotificationChannel(channelId, name,importance);
			mChannel.setDescription(title);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notifManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(title);
		// Html.fromHtml strips markup for the expanded summary, while the collapsed content text
		// receives the message unchanged.
		bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
		// The image is downloaded on the calling thread, and a failed download passes null as the
		// picture.
		bigPictureStyle.bigPicture(getBitmapFromURL(imageUrl));
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mCtx, channelId);

		mBuilder.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_ALL)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(title)
				.setStyle(bigPictureStyle)
				.setContentIntent(resultPendingIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(title)
				.setContentText(message)
				.setContentInfo("Info");
		// Always posted under id 1, so each call replaces the previous big notification;
		// NotificationId is not read.
		notifManager.notify(1, mBuilder.build());

	}

	public void showBigNotificationNoChannel(String title, String message, String imageUrl,String ID, Intent intent) {
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_BIG_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		bigPictureStyle.setBigContentTitle(title);
		bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
		bigPictureStyle.bigPicture(getBitmapFromURL(imageUrl));

		// Uses the builder without a channel id and sets the default notification sound directly
		// rather than through a channel. setWhen(0) gives a zero timestamp instead of the current
		// time.
		Notification notification = new NotificationCompat.Builder(mCtx)

				.setSmallIcon(R.drawable.ic_stat_name) //иконка на темному фоне форточек
				.setTicker(title)
				.setWhen(0)
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(title)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setStyle(bigPictureStyle)
				.setSmallIcon(R.drawable.ic_stat_name) //иконка в степе
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher)) //иконка в шторке форточек
				.setContentText(message)
				.build();

		notification.flags|=Notification.FLAG_AUTO_CANCEL;

		NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id here is ID_BIG_NOTIFICATION (234), while showBigNotification posts
		// under 1, so the two big variants never replace each other.
		notificationManager.notify(ID_BIG_NOTIFICATION, notification);

	}

	//загрузка изображения для нотификации
	private Bitmap getBitmapFromURL(String strURL) {
		// This is a blocking HTTP fetch, so it must run off the main thread:
		// NetworkOnMainThreadException is a runtime exception and is not caught here. Any
		// IOException, including a malformed URL, is printed and yields null.
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			// decodeStream returns null when the response body is not a decodable image.
			return BitmapFactory.decodeStream(input);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Cancels a single id, for example the notifID used by showSmallNotificationWithBut, and
	 * reuses the cached manager.
	 */
	public void NotifCancel(int id) {
		if(notificationManager==null)notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);


	}

	/**
	 * Uses the same single-line layout as showSmallNotification but adds content info, skips the
	 * grouped inbox and posts under ID_NOTIFICATION_BL, so it replaces only its own previous
	 * notification.
	 */
	public void showSmallNotification_getzapros(String title, String message, String NotificationId, Intent intent, String Info) {

		String channelId="my_channel_id_01",name="";
		int importance;

		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notifManager= (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel  mChannel=null;

		//version above oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			name = mCtx.getString(R.string.app_name);
			importance = NotificationManager.IMPORTANCE_MAX;
			mChannel = new NotificationChannel(channelId, name,importance);

			mChannel.setDescription(title);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notifManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mCtx, channelId);

		mBuilder.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(title)
				.setContentIntent(resultPendingIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(title)
				.setContentText(message)
				.setContentInfo(Info);
		settings mSettings = new settings(mCtx);
		// Default sound, vibration and lights are added only when settings.getisZvuk() returns
		// false. Below Oreo the notification then gets none of the DEFAULT_ALL defaults, while
		// Oreo and later still follow the channel.
		if (!mSettings.getisZvuk()) mBuilder.setDefaults(Notification.DEFAULT_ALL);

		notifManager.notify(ID_NOTIFICATION_BL, mBuilder.build());


	}

	/**
	 * Posts a single notification that summarises every message text seen so far through notifMap.
	 * The title, intent and content text come from the latest call.
	 */
	public void showSmallNotification(String title, String message, String NotificationId, Intent intent, String Info) {
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager notifManager= (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel  mChannel=null;
		// The NOTIFICATION_CHANNEL_ID of the notification channel.
		// The user-visible name of the channel.
		String channelId="my_channel_id_01",name="";
		int importance;

		//version above oreo
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			name = mCtx.getString(R.string.app_name);
			importance = NotificationManager.IMPORTANCE_MAX;
			mChannel = new NotificationChannel(channelId, name,importance);
			mChannel.setDescription(title);
			mChannel.enableLights(true);
			mChannel.setLightColor(Color.RED);
			mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
			mChannel.enableVibration(true);
			notifManager.createNotificationChannel(mChannel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				mCtx, channelId);

		mBuilder.setAutoCancel(true)
				.setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.ic_stat_name)
				.setTicker(title)
				.setContentIntent(resultPendingIntent)
				.setPriority(Notification.PRIORITY_MAX)
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
				.setContentTitle(title)
				.setContentText(message);

		settings mSettings = new settings(mCtx);

		// Follows the same getisZvuk rule as showSmallNotification_getzapros.
		if (!mSettings.getisZvuk()) mBuilder.setDefaults(Notification.DEFAULT_ALL);

		// notifMap is updated only inside this branch, so below Jelly Bean the counts are not kept
		// and only the latest message shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
			style.setBigContentTitle(mCtx.getString(R.string.app_name));
			// With five or more distinct texts, a repeated text adds 1 to its count. A new text
			// first evicts the entry at the last index and is then stored with 1, so the size
			// stays at five. ArrayMap orders entries by key hash, not by arrival, so the evicted
			// entry is not necessarily the oldest.
			if (notifMap.size() >=5) {
				//идент существует
				Integer s = notifMap.get(message);
				if (s==null){
					//убрать одну позицию, чтобы осталось не больше 5
					notifMap.remove(notifMap.keyAt(notifMap.size() - 1));
					//создать эту позицию
					notifMap.put(message, 1);
				} else  notifMap.put(message, s+1);


			} else {
				// With fewer than five texts, a first sighting stores 1 and a repeat adds 1. For
				// example, receiving "A" twice and "B" once leaves {A:2, B:1}.
				Integer s = notifMap.get(message);
				if (s==null) s = 1;
				else s++;
				notifMap.put(message, s);
			}
			int countmessages = 0,kolidents = notifMap.size();
			// Adds one inbox line per entry in map order, for example "A(2)" and "B(1)".
			for (int i=0; i<notifMap.size(); i++) {
				String text = notifMap.keyAt(i) + "(" + String.valueOf(notifMap.valueAt(i)) + ")";
				style.addLine(text);
			}

			//добавить все сообщения для сводки
			for (Integer s : notifMap.values()) {
				// Sums the counts over all entries, so {A:2, B:1} gives countmessages 3 while
				// kolidents is 2.
				countmessages +=s;
			}
			// With those numbers the summary reads "Новых: 3 от 2 ист-ов".
			style.setSummaryText("Новых: " + countmessages + " от " + kolidents + " ист-ов");
			mBuilder.setStyle(style);}



		// Every call shares ID_NOTIFICATION, so each call replaces the previous grouped
		// notification with the updated list.
		notifManager.notify(ID_NOTIFICATION, mBuilder.build());

	}

	public void showSmallNotificationNoChannel(String title,String message,String NotificationId,Intent intent){

		// This variant has no channel: it skips notifMap and the getisZvuk check, always sets the
		// default notification sound, and posts under ID_SMALL_NOTIFICATION.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, ID_SMALL_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(mCtx)
				.setSmallIcon(R.drawable.ic_stat_name) //иконка на темном фоне форточек
				.setTicker(title)
				.setWhen(0)
				.setAutoCancel(true)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(title)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setSmallIcon(R.drawable.ic_stat_name) //иконка в степе
				.setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher)) //иконка в шторке форточек
				.setContentText(message)
				.build();

		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(ID_SMALL_NOTIFICATION, notification);

	}

}//end
