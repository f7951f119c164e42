/*
 * Stand-in for com.google.android.gms.tasks.Task of Play services, which no registry here serves:
 * the result of a write of the database stand-in. Listeners are called on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {

    private boolean mComplete;
    private boolean mSuccessful;
    private final List<OnCompleteListener<TResult>> mListeners = new ArrayList<>();

    public boolean isSuccessful() {
        return mComplete && mSuccessful;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (mComplete) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        } else {
            mListeners.add(listener);
        }
        return this;
    }

    /** Called by the stand-in that made the task: completes it in a later turn of the main looper. */
    public void completeLater(final boolean successful) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mComplete = true;
                mSuccessful = successful;
                for (OnCompleteListener<TResult> listener : mListeners) {
                    listener.onComplete(Task.this);
                }
                mListeners.clear();
            }
        });
    }
}
