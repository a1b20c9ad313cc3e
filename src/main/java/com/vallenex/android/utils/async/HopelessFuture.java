package com.vallenex.android.utils.async;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that already failed. get() throws a {@link CancellationException} cause as it is, so
 * that a cancellation stays a cancellation, and wraps every other cause in an
 * {@link ExecutionException}.
 *
 * @param <T> the type the value would have had.
 */
public class HopelessFuture<T> implements Future<T> {

	private final Throwable cause;

	public HopelessFuture(Throwable cause) {
		this.cause = cause;
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		// The outcome is fixed, so cancel() never succeeds, even for a cancellation cause.
		return false;
	}

	@Override
	public boolean isCancelled() {
		return cause instanceof CancellationException;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public T get() throws ExecutionException {
		if (cause instanceof CancellationException) {
			throw (CancellationException) cause;
		}
		throw new ExecutionException(cause);
	}

	@Override
	public T get(long timeout, TimeUnit unit) throws ExecutionException {
		// Nothing is pending, so the timeout is ignored and this never blocks.
		return get();
	}

	@Override
	public String toString() {
		return "HopelessFuture(" + cause + ")";
	}
}
