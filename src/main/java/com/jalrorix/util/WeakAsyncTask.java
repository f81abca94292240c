package com.jalrorix.util;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask that holds its target (a screen) weakly, so that a task running on does not keep
 * a closed screen; the target is null once it is gone.
 */
public abstract class WeakAsyncTask extends AsyncTask<Object, Void, Object> {
    private final WeakReference<Object> target;

    public WeakAsyncTask(Object target) {
        this.target = new WeakReference<>(target);
    }

    protected abstract Object doInBackground(Object target, Object[] args);

    protected void onPostExecute(Object target, Object result) {
    }

    @Override
    protected final Object doInBackground(Object... args) {
        return doInBackground(target.get(), args);
    }

    @Override
    protected final void onPostExecute(Object result) {
        onPostExecute(target.get(), result);
    }
}
