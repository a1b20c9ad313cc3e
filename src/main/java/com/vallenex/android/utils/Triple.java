package com.vallenex.android.utils;

/**
 * Three values held together, e.g. the (https, host, port) parts of an address.
 *
 * @param <A> type of the first value
 * @param <B> type of the second value
 * @param <C> type of the third value
 */
public class Triple<A, B, C> {

	public final A first;
	public final B second;
	public final C third;

	public Triple(A first, B second, C third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null; generic types are not compared, only the three values.
		if (!(o instanceof Triple)) {
			return false;
		}
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) o;
		return java.util.Objects.equals(first, other.first) && java.util.Objects.equals(second, other.second)
				&& java.util.Objects.equals(third, other.third);
	}

	@Override
	public int hashCode() {
		// Matches equals; null values are allowed in both.
		return java.util.Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return "Triple(" + first + ", " + second + ", " + third + ")";
	}
}
