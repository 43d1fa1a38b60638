package com.google.android.gms.tasks;

/** Stand-in for Google Play services' OnCompleteListener (see Task). */
public interface OnCompleteListener<T> {
	void onComplete(Task<T> task);
}
