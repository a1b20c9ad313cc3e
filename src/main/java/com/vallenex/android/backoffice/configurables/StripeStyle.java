/*
 * Describes how a content stripe and its items are presented: stripe type, item shape, poster
 * scaling, visibility of metadata, titles and progress bar, hero rotation settings, image tags and
 * the click action. Package-private parsers turn configuration strings into int constants. Every
 * nonzero constant sits on its own power-of-two bit, so getStripeMask can OR several attributes
 * into one int and the static is... methods can test them back out. Instances come from
 * package-private constructors, with DEFUALT_STYLE as the starting values and a copying
 * constructor that replaces only the type. getNumColumns and getItemScale derive a grid column
 * count and an item scale from style and scaling.
 */
package com.vallenex.android.backoffice.configurables;

import androidx.annotation.IntDef;

import com.vallenex.android.ItvSession;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class StripeStyle {

	/**
	 * Stripe types are single bits from 256 to 16777216, apart from every other constant group, so
	 * the static checks can find them inside a combined mask; UNKNOWN is 0 and sets no bit.
	 */
	@IntDef({
			HERO, SUPERHERO, PLAYBACK_CONTROL, BANNER, UNKNOWN, REGULAR, PAGEAD, GOP, CONTENT_DETAILS
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface StripeType {}
	static final int HERO = 1024;
	public static final int SUPERHERO = 2048;
	public static final int PLAYBACK_CONTROL = 16777216;
	public static final int BANNER = 256;
	public static final int UNKNOWN = 0;
	public static final int PAGEAD = 4096;
	public static final int REGULAR = 512;
	public static final int GOP = 4194304;
	public static final int CONTENT_DETAILS = 8388608;

	@IntDef({
			VERTICAL, HORIZONTAL, SUPERHERO_16_9, SQUARE
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ItemStyle {}
	/**
	 * Item styles use the lowest bits, 1 to 16, below poster scaling at 32 to 128.
	 */
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int SUPERHERO_16_9 = 8;
	public static final int SQUARE = 4;
	public static final int SUPERHERO_CUSTOM = 16;

	@IntDef({
			SMALL, MEDIUM, LARGE
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface PosterScaling {}

	public static final int SMALL = 32;
	public static final int MEDIUM = 64;
	public static final int LARGE = 128;

	@IntDef({
			METADATA_VISIBLE_ALWAYS, METADATA_VISIBLE_NEVER, METADATA_VISIBLE_ON_FOCUS
	})
	@Retention(RetentionPolicy.SOURCE)
	@interface MetadataVisibility {}
	/**
	 * Metadata visibility takes the bits 8192 (ALWAYS), 16384 (ON_FOCUS, twice ALWAYS) and 32768
	 * (NEVER).
	 */
	public static final int METADATA_VISIBLE_NEVER = 32768;
	public static final int METADATA_VISIBLE_ALWAYS = 8192;
	public static final int METADATA_VISIBLE_ON_FOCUS = METADATA_VISIBLE_ALWAYS * 2;

	@IntDef({
			PROGRESS_BAR_SHOWN, PROGRESS_BAR_HIDDEN
	})
	@Retention(RetentionPolicy.SOURCE)
	public @interface ProgressBarVisibility {}
	/**
	 * PROGRESS_BAR_SHOWN works out to 65536, the bit just below HIDDEN at 131072.
	 */
	public static final int PROGRESS_BAR_HIDDEN = 131072;
	public static final int PROGRESS_BAR_SHOWN = PROGRESS_BAR_HIDDEN / 2;

	@IntDef({
			CONTENT_TITLE_VISIBLE_ALWAYS, CONTENT_TITLE_VISIBLE_NEVER, CONTENT_TITLE_VISIBLE_ON_FOCUS
	})
	@Retention(RetentionPolicy.SOURCE)
	@interface ContentTitleVisibility {}
	/**
	 * Title visibility takes 262144, 524288 and 1048576.
	 */
	public static final int CONTENT_TITLE_VISIBLE_ALWAYS = 262144;
	public static final int CONTENT_TITLE_VISIBLE_ON_FOCUS = CONTENT_TITLE_VISIBLE_ALWAYS * 2;
	public static final int CONTENT_TITLE_VISIBLE_NEVER = CONTENT_TITLE_VISIBLE_ALWAYS * 4;

	@IntDef({
			SHOW_EXPANDED_METADATA_ON, SHOW_EXPANDED_METADATA_OFF
	})
	@Retention(RetentionPolicy.SOURCE)
	@interface ShowExpandedMetadataFlag {}
	/**
	 * ON is 262144 * 8 = 2097152, the bit after the title group; OFF is 0 and adds nothing to a
	 * mask.
	 */
	public static final int SHOW_EXPANDED_METADATA_ON = CONTENT_TITLE_VISIBLE_ALWAYS * 8;
	public static final int SHOW_EXPANDED_METADATA_OFF = 0;

	/**
	 * ITEM_ON is matched ignoring case by isOn, while ITEM_ON_FOCUS must match exactly in
	 * getMetadataVisibility.
	 */
	private static final String ITEM_ON = "On";
	public static final String ITEM_ON_FOCUS = "On Selected";
	public enum OnClick {
		PLAY("Play"),
		DETAILED_PAGE("Detailed Page"),
		NONE("None");

		private final String action;
		OnClick(String action) {
			this.action = action;
		}

		/**
		 * Scans the values for an exact, case-sensitive label match. Unknown text, differently
		 * cased text such as "play", and null all return DETAILED_PAGE.
		 */
		public static OnClick getAction(String stringAction) {
			for (OnClick onClick: OnClick.values()) {
				if (onClick.action.equals(stringAction)){
					return onClick;
				}
			}
			return DETAILED_PAGE;
		}
	}

	/**
	 * Initial stripe style, corresponding to the StripeStyle with all the attributes set to their
	 * default values.
	 */
	public static final StripeStyle DEFUALT_STYLE = new StripeStyle(
			REGULAR,
			METADATA_VISIBLE_ON_FOCUS,
			PROGRESS_BAR_HIDDEN,
			VERTICAL,
			MEDIUM,
			CONTENT_TITLE_VISIBLE_ALWAYS,
			false,
			false,
			0,
			Collections.<String>emptySet(),
			Collections.<String>emptySet(),
		SHOW_EXPANDED_METADATA_OFF,
		OnClick.DETAILED_PAGE);

	/**
	 * metadataVisibility and onClick are the only non-final fields. setMetadataVisible changes the
	 * former, so doing so on a shared instance such as DEFUALT_STYLE changes it for every holder.
	 */
	public final int stripeType;
	public int metadataVisibility;
	public final int progressBarVisibility;
	public final int itemStyle;
	public final int contentTitleVisibility;

    /**
     * Affects number of columns in the Grid view.
     */
	@PosterScaling
    public final int posterScaling;

	public final boolean wrap;

	/**
	 * Parameter used for hero stripe.
	 */
	public final boolean autoAdvance;

	/**
	 * Parameter used for hero stripe.
	 */
	public final int rotationFrequency;

	/**
	 * Image tags required for a stripe item.
	 */
	public final Collection<String> imageTagsMandatory;

	/**
	 * Image tags preferred, but not required, for a stripe item.
	 */
	public final Collection<String> imageTagsOptional;

	/**
	 * A flag which shows expanded metadata below the Stripe Item (if {@link StripeStyle#isHorizontal()} is true,
	 *  {@link StripeStyle#metadataVisibility} is set to {@link StripeStyle#METADATA_VISIBLE_ALWAYS} (and stripe type is Regular or GOP)).
	 */
	public final int showExpandedMetadataFlag;

	/**
	 * Action that will be performed when a Stripe Item is clicked / pressed OK button on remote.
	 */
	public OnClick onClick;


    /**
     * Keeps the tag sets by reference; only the copying constructor makes fresh sets.
     */
    StripeStyle(@StripeType int stripeType,
				@MetadataVisibility int metadataVisibility,
				@ProgressBarVisibility int progressBarVisibility,
				@ItemStyle int itemStyle,
				@PosterScaling int posterScaling,
				@ContentTitleVisibility int contentTitleVisibility,
				boolean wrap,
				boolean autoAdvance,
				int rotationFrequency,
				Set<String> imageTagsMandatory,
				Set<String> imageTagsOptional,
				@ShowExpandedMetadataFlag int showExpandedMetadata,
				OnClick onClick) {
		this.stripeType = stripeType;
		this.metadataVisibility = metadataVisibility;
		this.progressBarVisibility = progressBarVisibility;
		this.itemStyle = itemStyle;
        this.posterScaling = posterScaling;
		this.contentTitleVisibility = contentTitleVisibility;
        this.wrap = wrap;
		this.autoAdvance = autoAdvance;
		this.rotationFrequency = rotationFrequency;
		this.imageTagsMandatory = imageTagsMandatory;
		this.imageTagsOptional = imageTagsOptional;
		showExpandedMetadataFlag = showExpandedMetadata;
		this.onClick = onClick;
	}

	/**
	 * Copies every attribute of stripeStyle except the type, which is replaced. Both tag sets go
	 * into new HashSets, so the copy and the source do not share them.
	 */
	StripeStyle(@StripeType int stripeType, StripeStyle stripeStyle) {
		this(stripeType, stripeStyle.metadataVisibility, stripeStyle.progressBarVisibility,
				stripeStyle.itemStyle, stripeStyle.posterScaling, stripeStyle.contentTitleVisibility, stripeStyle.wrap, stripeStyle.autoAdvance,
				stripeStyle.rotationFrequency, new HashSet<>(stripeStyle.imageTagsMandatory), new HashSet<>(
						stripeStyle.imageTagsOptional), stripeStyle.showExpandedMetadataFlag, stripeStyle.onClick);
	}

    /**
     * Fixed item gap of 8; getHorizontalSpacing returns the same value for every column count.
     */
    public static int getHorizontalItemSpacing() {
		return 8;
	}

    /**
     * Example: HORIZONTAL at MEDIUM gives 4 columns, so the scale is 1.15.
     */
    public static float getItemScale(@ItemStyle int itemStyle, @PosterScaling int posterScaling) {
        int numColumns = getNumColumns(itemStyle, posterScaling);
        return getItemScale(numColumns);
    }

    /**
     * Landscape items get the fewest columns and square items more. Every other style, vertical
     * and superhero alike, gets the most. An unrecognised scaling value falls back to 7 columns
     * whatever the style.
     */
    public static int getNumColumns(@ItemStyle int itemStyle, @PosterScaling int posterScaling) {

        int numColumns;
        switch (posterScaling) {
            case SMALL:
                if (itemStyle == HORIZONTAL) {
                    numColumns = 6;
                } else if (itemStyle == SQUARE) {
					numColumns = 8;
				} else {
                    numColumns = 9;
                }
                break;
            case MEDIUM:
                if (itemStyle == HORIZONTAL) {
                    numColumns = 4;
                } else if (itemStyle == SQUARE) {
					numColumns = 6;
				} else {
                    numColumns = 7;
                }
                break;
            case LARGE:
                if (itemStyle == HORIZONTAL) {
                    numColumns = 3;
                } else if (itemStyle == SQUARE) {
					numColumns = 4;
				} else {
					numColumns = 5;
				}
                break;
            default:
                numColumns = 7;
                break;
        }

        return numColumns;
    }

    static int getShowExpandedMetadataFlag(boolean showMetadata) {
		return showMetadata ? SHOW_EXPANDED_METADATA_ON : SHOW_EXPANDED_METADATA_OFF;
	}

 
	/**
	 * True only for ALWAYS; ON_FOCUS counts as not visible here and is reported by
	 * isMetadataVisibleOnFocus instead.
	 */
	public boolean isMetadataVisible() {
		return metadataVisibility == METADATA_VISIBLE_ALWAYS;
	}

	public void setMetadataVisible() {
		metadataVisibility = StripeStyle.METADATA_VISIBLE_ALWAYS;
	}

	public boolean isMetadataVisibleOnFocus() {
		return metadataVisibility == METADATA_VISIBLE_ON_FOCUS;
	}

	public boolean isMetadataVisibleNever() {
		return metadataVisibility == METADATA_VISIBLE_NEVER;
	}

	public boolean isContentTitleVisible() {
		return contentTitleVisibility == CONTENT_TITLE_VISIBLE_ALWAYS;
	}

	public boolean isContentTitleVisibleOnFocus() {
		return contentTitleVisibility == CONTENT_TITLE_VISIBLE_ON_FOCUS;
	}

	public boolean isContentTitleVisibleNever() {
		return contentTitleVisibility == CONTENT_TITLE_VISIBLE_NEVER;
	}

    public boolean isHorizontal() {
        return itemStyle == HORIZONTAL;
    }

	public boolean isProgressBarVisible() {
		return progressBarVisibility == PROGRESS_BAR_SHOWN;
	}

	/**
	 * All four must hold: the flag is ON, metadata is ALWAYS visible, items are HORIZONTAL, and
	 * the type is REGULAR or GOP.
	 */
	public boolean shouldShowExpandedMetadata() {
		return showExpandedMetadataFlag == SHOW_EXPANDED_METADATA_ON &&
				this.isMetadataVisible() &&
				this.isHorizontal() &&
				(stripeType == REGULAR || stripeType == GOP);
	}

	/**
	 * HERO depends on the session's support check, and session is read only in that case. UNKNOWN
	 * and any other value are rejected.
	 */
	static boolean isStripeStyleSupported(@StripeType int stripeType, ItvSession session) {
		switch (stripeType) {
			case BANNER:
			case REGULAR:
			case PAGEAD:
			case GOP:
			case CONTENT_DETAILS:
			case PLAYBACK_CONTROL:
			case SUPERHERO:
				return true;
			case HERO:
				return session.isHeroStripeSupported();
			default:
				return false;
		}
	}

	/**
	 * Case-insensitive match against "On"; null gives false.
	 */
	static boolean isOn(String onOff) {
		return ITEM_ON.equalsIgnoreCase(onOff);
	}

	/**
	 * The scale grows with the column count, from 1.04 at one column to 1.36 at nine. Any count
	 * outside 1 to 9, including 0, yields 0.
	 */
	public static float getItemScale(int numColumns) {

		float scale;
		switch (numColumns) {
			case 1:
				scale = 1.04F;
				break;
			case 2:
				scale = 1.08F;
				break;
			case 3:
				scale = 1.11F;
				break;
			case 4:
				scale = 1.15F;
				break;
			case 5:
				scale = 1.19F;
				break;
			case 6:
				scale = 1.24F;
				break;
			case 7:
				scale = 1.28F;
				break;
			case 8:
				scale = 1.32F;
				break;
			case 9:
				scale = 1.36F;
				break;
			default:
				scale = 0;
				break;
		}

		return  scale;
	}

	public static int getHorizontalSpacing(int numColumns) {
		return getHorizontalItemSpacing();
	}

	/**
	 * Both strings must match exactly; null or any other value, including "On", gives NEVER.
	 */
	static int getMetadataVisibility(String stripeMetadataVisibility) {
		// display stripe metadata only when the stripe is set to display only focus or always
		if ("All On".equals(stripeMetadataVisibility)) {
			return METADATA_VISIBLE_ALWAYS;
		} else if (ITEM_ON_FOCUS.equals(stripeMetadataVisibility)) {
			return METADATA_VISIBLE_ON_FOCUS;
		} else {
			return METADATA_VISIBLE_NEVER;
		}
	}

	/**
	 * Any casing of "On" shows the bar; everything else, null included, hides it.
	 */
	static int getProgressBarVisibility(String stripeProgressBar) {

		if (isOn(stripeProgressBar)) {
			return PROGRESS_BAR_SHOWN;
		}
		return PROGRESS_BAR_HIDDEN;
	}

    /**
     * "Medium" and unknown strings give MEDIUM. A null string throws NullPointerException, as any
     * switch on a null String does.
     */
    static int getPosterScaling(String stripePosterScaling) {
        switch (stripePosterScaling) {
            case "Small":
                return SMALL;
            case "Large":
                return LARGE;
            case "Medium":
            default:
                return MEDIUM;
        }
    }

    /**
     * For superhero stripes only "16:9" differs from the default, SUPERHERO_CUSTOM. Otherwise
     * Landscape, Portrait and Square map to their styles and anything else to VERTICAL. A null
     * string throws NullPointerException.
     */
    static int getItemStyle(String stripeItemStyle, boolean isSuperhero, Stripe.ContentType contentType) {
        if (isSuperhero) {
            switch (stripeItemStyle) {
                case "16:9":
                    return SUPERHERO_16_9;
                case "Custom":
                    return SUPERHERO_CUSTOM;
                default:
                    return SUPERHERO_CUSTOM;
            }
        }

        switch (stripeItemStyle) {
            case "Landscape":
                return HORIZONTAL;
            case "Portrait":
                return VERTICAL;
            case "Square":
                return SQUARE;
            default:
                return VERTICAL;
        }
    }

	/**
	 * "default" means REGULAR, and this mapping never yields GOP, PLAYBACK_CONTROL or
	 * CONTENT_DETAILS. Unmatched names give UNKNOWN, which isStripeStyleSupported rejects.
	 */
	static int getStripeType(String stripeType) {
		switch (stripeType) {
            case "default":
                return REGULAR;
            case "banner":
				return BANNER;
			case "superhero":
				return SUPERHERO;
			case "pagead":
				return PAGEAD;
			case "hero":
				return HERO;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * Ten screen names collapse to REGULAR and the rest map one-to-one; unmatched names give
	 * UNKNOWN, and null throws NullPointerException.
	 */
	static int getM11StripeType(String stripeType) {
		switch (stripeType) {
			case "default-stripe":
			case "epg":
			case "recordings":
			case "search":
			case "settings":
			case "downloads":
			case "stripe-item":
			case "storefront-details":
			case "storefront-fullscreen":
			case "app-launcher":
				return REGULAR;
			case "superhero-stripe":
				return SUPERHERO;
			case "banner-stripe":
				return BANNER;
			case "grid-posters":
				return GOP;
			case "page-ad":
				return PAGEAD;
			case "playback-control":
				return PLAYBACK_CONTROL;
			case "content-details":
				return CONTENT_DETAILS;
			default:
				return UNKNOWN;
		}
	}

	/**
	 * Each of these bit tests also works on a mask from getStripeMask, because no other constant
	 * uses these bits; UNKNOWN (0) always tests false.
	 */
	public static boolean isSuperhero(int stripeType) {
		return (stripeType & SUPERHERO) != 0;
	}

	public static boolean isWidescreen(int itemStyle) {
		return (itemStyle & SUPERHERO_16_9) != 0;
	}

    public static boolean isPageAd(int stripeType) {
        return (stripeType & PAGEAD) != 0;
    }

	public static boolean isBanner(int stripeType) {
		return (stripeType & BANNER) != 0;
	}

	/**
	 * Tests the flag, ALWAYS-visible metadata and HORIZONTAL bits on a mask from getStripeMask;
	 * for the type it checks the REGULAR bit (512).
	 */
	public static boolean shouldShowExpandedMetadata(int flags) {
		return (flags & SHOW_EXPANDED_METADATA_ON) != 0 &&
				(flags & METADATA_VISIBLE_ALWAYS) != 0 &&
				(flags & HORIZONTAL) != 0 &&
				(flags & REGULAR) != 0;
	}

	public boolean isSuperhero() {
		return isSuperhero(stripeType);
	}

	/**
	 * ORs five attributes into one int. Their bits never overlap, so each can be tested back out,
	 * while poster scaling and title visibility are left out. Example for DEFUALT_STYLE: 512 |
	 * 16384 | 131072 | 2 | 0 = 147970.
	 */
	public int getStripeMask() {
		return stripeType | metadataVisibility | progressBarVisibility | itemStyle | showExpandedMetadataFlag;
	}

	public int getItemMask() {
		return getStripeMask() | itemStyle;
	}

	public boolean isPageAd() {
        return isPageAd(stripeType);
    }

	public boolean isWidescreen() {
		return isWidescreen(itemStyle);
	}

	public boolean isBanner() {
		return isBanner(stripeType);
	}
}
