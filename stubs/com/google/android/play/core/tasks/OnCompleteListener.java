// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// told when a Task is done.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
