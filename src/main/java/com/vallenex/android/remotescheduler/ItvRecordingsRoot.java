/*
 * Root object for the DVR recordings list; it fixes the search to the customer-recordings content
 * collection and reuses its title as its URI.
 */
package com.vallenex.android.remotescheduler;

import com.vallenex.android.ItvRootObject;
import com.vallenex.android.constants.ItvObjectType;

public class ItvRecordingsRoot extends ItvRootObject {
	public ItvRecordingsRoot() {
		super(ItvObjectType.DVR);
		setSearch("collection://edge.searchContent?contentType=customer_recording");
		setTitle("RECORDINGS_ROOT");
		setUri(getTitle());
	}
}
