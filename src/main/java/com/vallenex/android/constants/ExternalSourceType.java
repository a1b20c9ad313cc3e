/*
 * Maps source-type strings to constants. Several constants can share one string, so parse returns
 * the first match in declaration order: "PERSONAL_RECORDING" gives LOCAL_RECORDING, and
 * NETWORK_RECORDING is reached only by its name.
 */
package com.vallenex.android.constants;

public enum ExternalSourceType
{

	BACKOFFICE(
		"BACKOFFICE"),
	LOCAL_RECORDING(
		"PERSONAL_RECORDING"),
	NETWORK_RECORDING(
		"PERSONAL_RECORDING"),
	TRANSCODED_CONTENT(
		"TRANSCODED"),
	UNKNOWN(
		"UNKNOWN");

	private final String type;

	ExternalSourceType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public static ExternalSourceType parse(String type) {
		if (type == null) {
			// A missing type counts as backoffice content, while an unmatched string falls through
			// to UNKNOWN.
			return BACKOFFICE;
		}
		for (ExternalSourceType EST : ExternalSourceType.values()) {
			if (EST.type.equals(type) || EST.name().equals(type)) {
				return EST;
			}
		}

		return UNKNOWN;
	}
}
