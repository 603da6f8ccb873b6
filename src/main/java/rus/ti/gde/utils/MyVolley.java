/*
 * Lazily creates one RequestQueue on the first getInstance and reuses it after that. getInstance
 * is synchronized so two threads cannot build two queues, and the application context keeps the
 * queue from holding an activity.
 */
package rus.ti.gde.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Одна очередь Volley на всё приложение.
 */
public class MyVolley {
    private static MyVolley mInstance;
    private RequestQueue mRequestQueue;

    private MyVolley(Context context) {
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MyVolley getInstance(Context context) {
        if (mInstance == null) mInstance = new MyVolley(context);
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
