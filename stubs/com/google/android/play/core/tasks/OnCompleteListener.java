// Stand-in for Play Core's OnCompleteListener (the store's in-app review).
package com.google.android.play.core.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
