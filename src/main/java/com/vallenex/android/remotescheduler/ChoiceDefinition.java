/*
 * Describes one entry in a choice list: the id reported back when it is picked, a title given
 * either as a string resource id or as literal text, and optional subtitle, icons, header flag,
 * indent and key-right flag. Builder-style setters change the instance and return it so calls can
 * be chained. Instances are passed as Parcelables, so the Parcel constructor must read fields in
 * exactly the order writeToParcel writes them.
 */
package com.vallenex.android.remotescheduler;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vallenex.android.R;

import java.util.ArrayList;

public class ChoiceDefinition implements Parcelable {
	/**
	 * Shared ready-made entries where one id serves as both choice id and title resource; chained
	 * setters mutate the object itself, so calling them on these constants changes them for every
	 * user.
	 */
	public static final ChoiceDefinition CANCEL = new ChoiceDefinition(R.string.generic_btn_cancel);
	public static final ChoiceDefinition YES = new ChoiceDefinition(R.string.generic_btn_yes);
	public static final ChoiceDefinition NO = new ChoiceDefinition(R.string.generic_btn_no);

	public static final Creator<ChoiceDefinition> CREATOR = new Creator<ChoiceDefinition>() {
		@Override public ChoiceDefinition createFromParcel(final Parcel in) {
			return new ChoiceDefinition(in);
		}

		@Override public ChoiceDefinition[] newArray(final int size) {
			return new ChoiceDefinition[size];
		}
	};

	private int choiceId;

	private int titleId;

	private boolean isHeader;

	private int indent;

	private String leftIcon;
	private String rightIcon;

	private String title;

	private String subtitle;

	private boolean respondOnKeyRight;

	/**
	 * Reads titleId before choiceId, mirroring writeToParcel, which is the reverse of the
	 * two-argument constructor's parameter order.
	 */
	protected ChoiceDefinition(final Parcel in) {
		titleId = in.readInt();
		choiceId = in.readInt();
		// The header flag travels as one byte, where 1 means true and any other value false.
		isHeader = (in.readByte() == 1);
		indent = in.readInt();
		leftIcon = in.readString();
		rightIcon = in.readString();
		title = in.readString();
		subtitle = in.readString();
	}

	public ChoiceDefinition(final int choiceId, final int titleId) {
		this.choiceId = choiceId;
		this.titleId = titleId;
	}

	/**
	 * With a single id, getChoiceId and getTitleId both return it, e.g. R.string.generic_btn_yes
	 * for YES.
	 */
	public ChoiceDefinition(final int idBoth) {
		this(idBoth, idBoth);
	}

	/**
	 * Literal title and titleId are kept mutually exclusive: zeroing titleId here makes getTitle
	 * return this text, and titleId(...) does the reverse.
	 */
	public ChoiceDefinition title(final String title) {
		this.title = title;
		this.titleId = 0;
		return this;
	}

	public ChoiceDefinition subtitle(final String subtitle) {
		this.subtitle = subtitle;
		return this;
	}

	/**
	 * Builds one entry per id in array order, each using the id as both choice and title; an empty
	 * array yields an empty list.
	 */
	public static ArrayList<ChoiceDefinition> createList(final int[] choiceIdsAndTitleIds) {
		final ArrayList<ChoiceDefinition> retVal = new ArrayList<>();
		for (int id : choiceIdsAndTitleIds) {
			retVal.add(new ChoiceDefinition(id));
		}
		return retVal;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(titleId);
		dest.writeInt(choiceId);
		dest.writeByte((byte) (isHeader ? 1 : 0));
		dest.writeInt(indent);
		dest.writeString(leftIcon);
		dest.writeString(rightIcon);
		dest.writeString(title);
		dest.writeString(subtitle);
	}

	public ChoiceDefinition asHeader() {
		isHeader = true;
		return this;
	}

	public ChoiceDefinition indent(final int indent) {
		this.indent = indent;
		return this;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public int getIndent() {
		return indent;
	}

	public int getTitleId() {
		return titleId;
	}

	/**
	 * A null or empty literal title falls back to looking up titleId as a string resource.
	 */
	public String getTitle(final Context context) {
		if (TextUtils.isEmpty(title)) {
			return context.getString(titleId);
		}
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getChoiceId() {
		return choiceId;
	}

	public ChoiceDefinition rightIcon(final String rightIcon) {
		this.rightIcon = rightIcon;
		return this;
	}

	public ChoiceDefinition leftIcon(final String leftIcon) {
		this.leftIcon = leftIcon;
		return this;
	}

	public String getLeftIcon() {
		return leftIcon;
	}

	public String getRightIcon() {
		return rightIcon;
	}

	public ChoiceDefinition respondOnKeyRight(final boolean respond) {
		respondOnKeyRight = respond;
		return this;
	}

	public boolean shouldRespondOnKeyRight() {
		return respondOnKeyRight ;
	}

	/**
	 * Clearing the literal title makes getTitle resolve this resource id instead.
	 */
	public ChoiceDefinition titleId(final int titleId) {
		this.title = null;
		this.titleId = titleId;
		return this;
	}
}
