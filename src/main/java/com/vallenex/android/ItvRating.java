/*
 * Holds a rating's id and title together with a description and the content type it applies to,
 * read from the JSON keys id, value, description and contentType.
 */
package com.vallenex.android;

import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.IdTitle;

import org.json.JSONObject;

public class ItvRating extends IdTitle {
	private final String description;
	private final ItvObjectType type;
	
	public ItvRating(final String id, final String title, final String description, final ItvObjectType type) {
		super(id, title);
		this.description = description;
		this.type = type;
	}
	
	public ItvRating(final ItvJSONParser<?> parser, final JSONObject json) {
		// valueOf needs contentType to match an ItvObjectType constant name exactly, otherwise it
		// throws IllegalArgumentException.
		this(parser.getString(json, "id"), parser.getString(json, "value"), parser.getString(json, "description"), ItvObjectType.valueOf(parser.getString(json, "contentType")));
	}
	
	public String getDescription() {
		return description;
	}

	public ItvObjectType getType() {
		return type;
	}
}
