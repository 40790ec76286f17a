package ua.net.mivomex.contact.messaging;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the single Volley request queue of the app. The queue is made from the application
 * context, so it does not keep an activity alive.
 */
public class RequestQueueHandler {
    private static RequestQueueHandler instance;
    private RequestQueue requestQueue;

    private RequestQueueHandler(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestQueueHandler getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHandler(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
