/*
 * Handles broadcasts from the notification buttons. It logs the JSON extra, clears the four
 * notifications that NotifCancelALL covers, and only for YES_ACTION constructs getgpsClass with
 * the JSON, "0" and the ava extra.
 */
package rus.ti.gde.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import rus.ti.gde.task.getgpsClass;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Called when the BroadcastReceiver is receiving an Intent broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String jsnStringData = intent.getStringExtra("jsnStringData");
        String ava = intent.getStringExtra("ava");

        Log.e(getClass().getName(), jsnStringData);
        MyNotificationManager mnm = new MyNotificationManager(context);
        //закрываем нотификацию
        mnm.NotifCancelALL();
        if ("YES_ACTION".equals(action)) {

            // The instance is not kept, so its effect comes only from construction.
            new getgpsClass(context,jsnStringData,"0",ava);

        }


    }
}
