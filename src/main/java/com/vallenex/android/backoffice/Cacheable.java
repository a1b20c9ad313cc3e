/*
 * Lets cached objects report staleness; DEFAULT calls a timestamp expired once it is older than
 * ItvEdgeManager.CACHE_EXPIRE_MILLIS before now.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.PagerPromise;

public interface Cacheable {
	boolean isExpired(long now);
	
	Cacheable DEFAULT = new Cacheable() {
		@Override
		public boolean isExpired(long now) {
			return now < System.currentTimeMillis() - ItvEdgeManager.CACHE_EXPIRE_MILLIS;
		}
	};
	
	public interface Parent<T> extends Cacheable {
		PagerPromise<? extends T> getPagingPromise();
		
		public void invalidateChildren();
	}
}
