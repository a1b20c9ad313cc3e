/*
 * Static helpers for a small functional style. One- and two-argument function interfaces drive
 * filter and map over collections, and predicate factories build equality tests. The sleep and
 * russianRoulette wrappers pass a value through unchanged after a delay or a random failure.
 * Collector merges the lists of several futures into one completed Present, and Filter keeps list
 * items by runtime type. areEqualJSON compares JSONObject trees structurally by recursing into
 * nested objects and arrays. The only shared state is the lazily created Random used by
 * russianRoulette.
 */
package com.vallenex.android.utils;

import com.vallenex.android.utils.async.Present;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Functions {
	
	public interface F1<Result, Param> {
		public Result apply(Param param);
	}
	
	public interface F2<Result, Param1, Param2> {
		public Result apply(Param1 param1, Param2 param2);
	}
	
	public interface FN<Result, Param> {
		public Result apply(Param... param);
	}
	
	public static <E> List<E> filter(F1<Boolean, E> predicate,
			Collection<E> population) {
		return filter(predicate, population, new ArrayList<E>(population.size()));
	}
	
	/**
	 * Appends matches to the given list and returns that same list, so callers can accumulate into
	 * an existing list; the population's iteration order is kept.
	 */
	public static <E> List<E> filter(F1<Boolean, E> predicate,
			Collection<E> population, List<E> filtered) {
		for (E element : population) {
			if (predicate.apply(element)) {
				filtered.add(element);
			}
		}
		return filtered;
	}
	
	public static <T> void addNonDuplicates(List<T> population, List<T> existing) {
		// existing is both the output and the duplicate check, so a value repeated in population
		// is added only once: population [a, a, b] with existing [b] leaves existing [b, a].
		filter(element -> !existing.contains(element), population, existing);
	}
	
	public static <O, I> List<O> map(F1<O, I> function, Collection<? extends I> params) {
		List<O> mapped = new ArrayList<O>(params.size());
		for (I param : params) {
			mapped.add(function.apply(param));
		}
		return mapped;
	}
	
	public static <T> F1<Boolean, T> predicate(final T param) {
		return new F1<Boolean, T>() {
			
			@Override
			public Boolean apply(T object) {
				// Null matches only null; otherwise param's equals decides.
				return param == null && object == null || param != null && param.equals(object);
			};
			
		};
	}
	
	public static <T> F1<Boolean, T> predicate(final T param,
			final Comparator<T> comparator) {
		return new F1<Boolean, T>() {
			
			@Override
			public Boolean apply(T object) {
				return comparator.compare(param, object) == 0;
			};
			
		};
	}
	
	public static <CAR, CDR> Cell<CAR, CDR> cons(CAR car, CDR cdr) {
		return new Cell<CAR, CDR>(car, cdr);
	}
	
	public static final class Cell<CAR, CDR> {
		private final CAR car;
		private final CDR cdr;
		public Cell(CAR car, CDR cdr) {
			this.car = car;
			this.cdr = cdr;
		}
		public CAR car() {
			return car;
		}
		public CDR cdr() {
			return cdr;
		}
	}
	
	public static <T> F1<T,T> sleep(final long millis) {
		return new F1<T, T>() {
			
			@Override
			public T apply(T param) {
				try {
					Thread.sleep(millis);
				} catch (InterruptedException e) {
					// Swallow
				}
				return param;
			};

		};
	}
	
	public static <T> F1<T, T> russianRoulette(final int chambers) {
		if (chambers < 1) {
			throw new IllegalArgumentException("Not enough chambers: " + chambers);
		}
		return new F1<T, T>() {
			
			@Override
			public T apply(T param) {
				// One chamber always throws; otherwise nextInt(chambers - 1) is 0 with chance
				// 1/(chambers - 1), so 3 chambers fail half the time and 2 chambers always fail.
				if (chambers == 1 || dice().nextInt(chambers - 1) == 0) {
					throw new RuntimeException("The Russian roulette backfired at " + new Date());
				}
				return param;
			}
			
		};
	}
	
	private static Random dice;
	/**
	 * Created on first use and then reused by every roulette function.
	 */
	private static Random dice() {
		if (dice == null) {
			dice = new Random();
		}
		return dice;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> List<T> collect(List<T>... lists) {
		List<T> collection = new ArrayList<T>();
		for (List<T> list: lists) {
			collection.addAll(list);
		}
		return collection;
	}
	
	public static boolean equals(Object lhs, Object rhs) {
		return lhs == rhs || lhs != null && lhs.equals(rhs);
	}
	
	public static <T> int compare(Comparable<T> lhs, T rhs) {
		// Identical or equal values return 0 before compareTo runs, so null against null gives 0,
		// while a null lhs against a non-null rhs reaches compareTo on null and throws
		// NullPointerException.
		return equals(lhs, rhs) ? 0 : lhs.compareTo(rhs);
	}
	
	public static class Collector<T>
			implements FN<Future<List<T>>, Future<List<T>>> {

		@Override
		public Future<List<T>> apply(Future<List<T>>... futures) {
			List<T> items = new ArrayList<T>();
			for (Future<List<T>> future : futures) {
				try {
					// get blocks until each future completes, taken in argument order.
					items.addAll(future.get());
				} catch (Exception e) {
					// The first failing future is returned as is, so the caller sees its error
					// instead of a partial merge, and later futures are not waited on.
					return future;
				}
			}
			return new Present<List<T>>(items);
		}

	}
	
	public static int hash(Object... objects) {
		return Arrays.hashCode(objects);
	}
	
	public static class Filter<O, I> implements F1<List<O>, List<I>> {

		private final Class<O> type;

		public Filter(Class<O> type) {
			this.type = type;
		}

		@Override
		@SuppressWarnings("unchecked")
		public List<O> apply(List<I> items) {
			List<O> castables = new ArrayList<O>();
			for (Object item : items) {
				// isAssignableFrom also accepts subclasses and implementers of type; a null item
				// throws at getClass.
				if (type.isAssignableFrom(item.getClass())) {
					castables.add((O) item);
				}
			}
			// Callers get a read-only list.
			return Collections.unmodifiableList(castables);
		}

	}

	public interface BooleanSupplier {

		boolean getAsBoolean();

	}

	public interface Consumer<T> {

		void accept(T t);

		default Consumer<T> andThen(Consumer<? super T> after) {
			Objects.requireNonNull(after);
			return (T t) -> { accept(t); after.accept(t); };
		}

	}

	public interface Predicate<T> {

		boolean test(T t);

		default Predicate<T> and(Predicate<? super T> other) {
			Objects.requireNonNull(other);
			return (t) -> test(t) && other.test(t);
		}

		default Predicate<T> negate() {
			return (t) -> !test(t);
		}

		default Predicate<T> or(Predicate<? super T> other) {
			Objects.requireNonNull(other);
			return (t) -> test(t) || other.test(t);
		}

		static <T> Predicate<T> isEqual(Object targetRef) {
			return (null == targetRef)
					? Objects::isNull
					: object -> targetRef.equals(object);
		}

	}

	public static boolean areEqualJSON(JSONObject j1, JSONObject j2) {
		if (j1 == j2) {
			return true;
		}
		if (j1 == null || j2 == null) {
			return false;
		}
		// Equal key counts plus every key of j1 matching in j2 imply equal key sets, so only j1's
		// keys are walked.
		if (j1.length() != j2.length()) {
			return false;
		}
		Iterator<String> iterator1 = j1.keys();
		while (iterator1.hasNext()) {
			String key1 = iterator1.next();
			Object value1 = j1.opt(key1);
			Object value2 = j2.opt(key1);
			if (!areEqualJSONValues(value1, value2)) {
				return false;
			}
		}
		return true;
	}

	private static boolean areEqualJSONValues(Object value1, Object value2) {
		if (value1 instanceof JSONObject && value2 instanceof JSONObject) {
			return areEqualJSON((JSONObject) value1, (JSONObject) value2);
		}
		if (value1 instanceof JSONArray && value2 instanceof JSONArray) {
			JSONArray array1 = (JSONArray) value1;
			JSONArray array2 = (JSONArray) value2;
			if (array1.length() != array2.length()) {
				return false;
			}
			for (int i = 0; i < array1.length(); i++) {
				// Elements are compared position by position, so arrays with the same items in a
				// different order are unequal.
				if (!areEqualJSONValues(array1.opt(i), array2.opt(i))) {
					return false;
				}
			}
			return true;
		}
		// Leaf values, and pairs of different kinds such as an object against an array, fall to
		// equals; an object against an array is therefore unequal, and numbers compare by their
		// boxed equals, so Integer 1 and Double 1.0 differ.
		return Functions.equals(value1, value2);
	}
}
