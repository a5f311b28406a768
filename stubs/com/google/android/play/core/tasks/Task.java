// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// a finished task (Play Core's own Task type); listeners are called on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    private final T result;

    /**
     * Every task is finished when it is created and never fails, unlike Play Core's Task.
     */
    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public T getResult() {
        return result;
    }
}
