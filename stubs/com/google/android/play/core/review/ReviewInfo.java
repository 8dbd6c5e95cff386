// Stand-in for Play Core's ReviewInfo (the store's in-app review).
package com.google.android.play.core.review;

public class ReviewInfo {
}
