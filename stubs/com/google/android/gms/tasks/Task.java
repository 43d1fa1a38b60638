package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task (the library is not served here): a task that is
 * already complete, with a result or an exception. Listeners run later on the main looper, as
 * the real ones do.
 */
public class Task<T> {
	private final T result;
	private final Exception exception;

	public Task(T result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <T> Task<T> done(T result) {
		return new Task<T>(result, null);
	}

	public static <T> Task<T> failed(Exception exception) {
		return new Task<T>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	public T getResult() {
		if (exception != null)
			throw new IllegalStateException(exception);
		return result;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (type.isInstance(exception))
			throw type.cast(exception);
		return getResult();
	}

	public Exception getException() {
		return exception;
	}

	public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Task.this);
			}
		});
		return this;
	}

	public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
		// The activity is ignored, so the listener still runs after it stops, unlike the library.
		return addOnCompleteListener(listener);
	}

	public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
		if (isSuccessful())
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onSuccess(result);
				}
			});
		return this;
	}
}
