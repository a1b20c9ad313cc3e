package com.vallenex.android.utils.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future whose value is already present: it is done from the start, can not be cancelled and
 * get() returns the value at once.
 *
 * @param <T> the type of the value.
 */
public class Present<T> implements Future<T> {

	private final T value;

	public Present(T value) {
		this.value = value;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public T get() {
		return value;
	}

	@Override
	public T get(long timeout, TimeUnit unit) {
		// The value is set at construction, so the timeout is ignored and get never blocks or
		// throws.
		return value;
	}

	@Override
	public String toString() {
		return "Present(" + value + ")";
	}
}
