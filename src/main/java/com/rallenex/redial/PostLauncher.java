/*
 * Runs an HttpPostTask on a new thread without a Message, so the outcome arrives only through the
 * callback, which is attached before the thread starts.
 */
package com.rallenex.redial;

import android.content.Context;

class PostLauncher {
    private final static String TAG = PostLauncher.class.getSimpleName();

    public static void post(Context context, String url, String[][] args, ResultCallback cb) {
        HttpPostTask r = new HttpPostTask(context, null, url, args);
        r.setCallback(cb);
        new Thread(r).start();
    }
}
