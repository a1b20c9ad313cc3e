/*
 * Builds a purchase page from one of two JSON shapes and decides whether it may be shown. parse()
 * runs the flat-JSON constructor and then checkEntitlement() against the customer in the session.
 * parseM11() reads a content page that has "fields", "style" and a data-source rule, and it does
 * not run the entitlement check. Both routes share parsePurchaseItems() to turn raw entries into
 * typed PurchaseItem values. The localized getters look up titles, promo text and button text by
 * the current language code.
 */
package com.vallenex.android;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.vallenex.android.backoffice.ChannelPackage;
import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.configurables.ConfigurationManager;
import com.vallenex.android.backoffice.configurables.M11StripeUtils;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePageItem extends ItvCommonObject {
    private static final String TAG = "PurchasePageItem";

    private static final String KEY_FS_HORIZONTAL_IMAGE = "horizontalImageId";
    private static final String KEY_FS_VERTICAL_IMAGE = "verticalImageId";

    private static final String KEY_PROMO_DESCRIPTIONS = "promoDescriptions";
    private static final String KEY_BUTTON_TEXTS = "buttonTexts";
    private static final String KEY_BACKGROUND_IMAGE_ID = "backgroundImageId";
    private static final String KEY_POSTER_IMAGE_ID = "posterImageId";
    private static final String KEY_PROMO_CODES = "promoCodes";
    private static final String KEY_PURCHASE_ITEMS = "purchaseItems";
    private static final String KEY_TEMPLATE_STYLE = "templateStyle";
    public static final String KEY_ENABLE_BUY = "enableBuy";

    private static final String KEY_PRICE = "purchasePrice";
    private static final String KEY_POST_URL = "httpPostUrl";

    private static final String VALUE_TEMPLATE_DETAILED_INFO = "detailedInfoTemplate";
    private static final String VALUE_TEMPLATE_FULLSCREEN = "fullScreenTemplate";

    public static final String VALUE_LANGUAGE_ENGLISH = "en";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_TEXT = "text";

    private static final String KEY_PROMO_DESCRIPTION = "description";

    private static final String KEY_ITEM_ID = "id";
    private static final String KEY_ITEM_TYPE = "type";

    private static final String KEY_ID = "id";

    private static final String VALUE_ENABLE_BUY_YES = "Y";
    private static final String VALUE_ENABLE_BUY_NO = "N";

    /**
     * A page the customer may not see is reported the same way as malformed JSON: by throwing
     * JSONException, carrying the page title.
     */
    public static PurchasePageItem parse(JSONObject object, Map<String, String> titles, ItvSession session) throws JSONException {
        final PurchasePageItem purchasePageItem = new PurchasePageItem(object, titles);
        if(!purchasePageItem.checkEntitlement(session)) {
            throw new JSONException("Throw away not entitled Purchase Page: " + purchasePageItem.getTitle());
        }
        return purchasePageItem;
    }

    public PurchasePageItem(JSONObject object, Map<String, String> titles) throws JSONException {
        // getString throws when "id" is missing, so the id is the one required key of the flat
        // shape.
        id = object.getString(KEY_ID);
        // A missing style falls back to the detailed template. A value that matches no enum name,
        // compared case-sensitively, becomes Unknown.
        templateStyle = TemplateStyle.parse(object.optString(KEY_TEMPLATE_STYLE, VALUE_TEMPLATE_DETAILED_INFO));
        // Buying is enabled when the key is absent or equals "Y" in any case. Any other value,
        // such as "N" or "yes", disables it.
        enableBuy = VALUE_ENABLE_BUY_YES.equalsIgnoreCase(object.optString(KEY_ENABLE_BUY, VALUE_ENABLE_BUY_YES));
        // This line must come after templateStyle is assigned, because isFullscreenTemplate()
        // reads it. A fullscreen page stores its vertical image in the poster field and its
        // horizontal image in the background field.
        posterImageId = object.optString(isFullscreenTemplate() ? KEY_FS_VERTICAL_IMAGE : KEY_POSTER_IMAGE_ID);
        backgroundImageId = object.optString(isFullscreenTemplate() ? KEY_FS_HORIZONTAL_IMAGE : KEY_BACKGROUND_IMAGE_ID);
        final String promoCodes = object.optString(KEY_PROMO_CODES, "");
        promoCodes.trim().split(",");
        // A missing price is stored as -1, which isPurchasePriceValid() rejects.
        purchasePrice = object.optDouble(KEY_PRICE, -1);
        promoDescription = new ArrayMap<>();
        final JSONArray promoDescriptions = object.optJSONArray(KEY_PROMO_DESCRIPTIONS);
        if (promoDescriptions != null) {
            for (int i = 0; i < promoDescriptions.length(); i++) {
                final JSONObject promoDescription = promoDescriptions.optJSONObject(i);
                // Entries are keyed by language, and "en" is used when an entry names none. A
                // later entry with the same language overwrites the earlier one.
                this.promoDescription.put(promoDescription.optString(KEY_LANGUAGE, VALUE_LANGUAGE_ENGLISH),
                        promoDescription.optString(KEY_PROMO_DESCRIPTION));
            }
        }
        this.titles = titles;

        purchaseItems = new ArrayList<>();
        // The raw array is kept next to the parsed list. Its "type" values come back with
        // whitespace stripped by parsePurchaseItems().
        purchaseItemsJSON = object.optJSONArray(KEY_PURCHASE_ITEMS);

        if(purchaseItemsJSON != null) {
            parsePurchaseItems(purchaseItemsJSON, purchaseItems);
        }

        buttonTexts = ConfigurationManager.getStringsForLocales(object.optJSONArray(KEY_BUTTON_TEXTS), KEY_TEXT);
    }

    /**
     * Skips entries that are not JSON objects or that have an empty id. Each "type" has all
     * whitespace removed, and the cleaned value is written back into the source object. For
     * example, "Channel Package" becomes "ChannelPackage", which maps to CHANNEL_PACKAGE.
     */
    private static void parsePurchaseItems(JSONArray purchaseItemsJSON, List<PurchaseItem> purchaseItems) throws JSONException {
        for (int i = 0; i < purchaseItemsJSON.length(); i++) {
            final JSONObject purchaseItem = purchaseItemsJSON.optJSONObject(i);
            if (purchaseItem != null) {
                final String type = purchaseItem.optString(KEY_ITEM_TYPE).replaceAll("\\s","");
                purchaseItem.put(KEY_ITEM_TYPE, type);
                final String id = purchaseItem.optString(KEY_ITEM_ID);

                if(!TextUtils.isEmpty(id)) {
                    purchaseItems.add(new PurchaseItem(PurchaseItem.PackageType.getPackageType(type), id));
                }
            }
        }

    }

    /**
     * Any page type other than "storefront-details" is treated as fullscreen and reads the
     * "vertical" and "horizontal" styles in place of "poster" and "background". When the rule has
     * no purchaseItems array, the rule itself is wrapped as the single purchase item. Missing
     * "type", "fields", "style", "id", "enableBuy", "price" or the chosen style keys throw
     * JSONException.
     */
    public static PurchasePageItem parseM11(JSONObject contentPageObject, Map<String, String> titles) throws JSONException {
        final boolean isFullscreenPage = !contentPageObject.getString("type").equals("storefront-details");
        TemplateStyle templateStyle = isFullscreenPage ? TemplateStyle.fullScreenTemplate : TemplateStyle.detailedInfoTemplate;
        JSONObject fields = contentPageObject.getJSONObject("fields");
        JSONObject rule = M11StripeUtils.getDataSource(contentPageObject);

        JSONArray purchaseItemsJSON = rule.optJSONArray(KEY_PURCHASE_ITEMS);
        if (purchaseItemsJSON == null) {
            purchaseItemsJSON = new JSONArray();
            purchaseItemsJSON.put(rule);
        }

        final List<PurchaseItem> purchaseItems = new ArrayList<>();
        parsePurchaseItems(purchaseItemsJSON, purchaseItems);
        Map<String, String> buttonTexts = ConfigurationManager.getM11StringsForLocales(fields.optJSONObject("buttonText"));
        Map<String, String> promoDescriptions = ConfigurationManager.getM11StringsForLocales(fields.optJSONObject("promoDescription"));

        final JSONObject style = contentPageObject.getJSONObject("style");
        return new PurchasePageItem(contentPageObject.getString("id"),
                templateStyle,
                fields.getBoolean(KEY_ENABLE_BUY),
                style.getString(isFullscreenPage ? "vertical" : "poster"),
                style.getString(isFullscreenPage ? "horizontal" : "background"),
                fields.getDouble("price"),
                promoDescriptions,
                titles,
                purchaseItemsJSON,
                purchaseItems, buttonTexts);

    }

    private final String id;
    private final TemplateStyle templateStyle;
    private final boolean enableBuy;
    private final String posterImageId;
    private final String backgroundImageId;

    private final double purchasePrice;

    /**
     * Maps a language code to promo text; getPromoDescription() reads it by the current language
     * only.
     */
    private final Map<String, String> promoDescription;
    private final Map<String, String> titles;
    private final List<PurchaseItem> purchaseItems;
    /**
     * In the parseM11 path this may be a one-element array that wraps the data-source rule.
     */
    private final JSONArray purchaseItemsJSON;

    private final Map<String, String> buttonTexts;

    static class PurchaseItem {
        private final PackageType type;
        private final String id;

        public PurchaseItem(PackageType type, String id) {
            this.type = type;
            this.id = id;
        }

        public PackageType getType() {
            return type;
        }

        public String getId() {
            return id;
        }

        /**
         * Lookup compares typeName exactly and case-sensitively. Unmatched names become UNKNOWN,
         * which makes checkEntitlement() hide the page.
         */
        public enum PackageType {
            SVOD("SVOD"),
            CHANNEL_PACKAGE("ChannelPackage"),
            SERVICE_PACKAGE("ServicePackage"),
            TVOD("TVOD"),
            PPV("PPV"),
            SERVICE("Service"),
            UNKNOWN;

            PackageType() {
                this.typeName = name();
            }

            PackageType(String typeName) {
                this.typeName = typeName;
            }

            String typeName;

            static PackageType getPackageType(String typeName) {
                for (PackageType type : PackageType.values()) {
                    if (type.typeName.equals(typeName)) {
                        return type;
                    }
                }

                return UNKNOWN;
            }
        }

    }

    public enum TemplateStyle {
        detailedInfoTemplate,
        fullScreenTemplate,
        Unknown;

        static TemplateStyle parse(String name) {
            try {
                return TemplateStyle.valueOf(name);
            } catch (IllegalArgumentException iae) {
                return Unknown;
            }
        }
    }

    /**
     * Stores every argument as given, so map and list contents stay shared with the caller.
     */
    public PurchasePageItem(String id, TemplateStyle templateStyle, boolean enableBuy, String posterImageId, String backgroundImageId, double purchasePrice, Map<String, String> promoDescription, Map<String, String> titles, JSONArray purchaseItemsJSON, List<PurchaseItem> purchaseItems, Map<String, String> buttonTexts) throws JSONException {
        this.id = id;
        this.templateStyle = templateStyle;
        this.enableBuy = enableBuy;
        this.posterImageId = posterImageId;
        this.backgroundImageId = backgroundImageId;
        this.purchasePrice = purchasePrice;
        this.promoDescription = promoDescription;
        this.titles = titles;
        this.purchaseItemsJSON = purchaseItemsJSON;
        this.purchaseItems = purchaseItems;
        this.buttonTexts = buttonTexts;
    }

    public String getId() {
        return id;
    }

    public boolean isEnableBuy() {
        return enableBuy;
    }

    public String getPosterImageId() {
        return posterImageId;
    }

    public String getBackgroundImageId() {
        return backgroundImageId;
    }

    /**
     * @see com.vallenex.android.PurchasePageItem#getPosterImageId()
     */
    public String getFullscreenVerticalImageId() {
        return getPosterImageId();
    }

    /**
     * @see com.vallenex.android.PurchasePageItem#getBackgroundImageId()
     */
    public String getFullscreenHorizontalImageId() {
        return getBackgroundImageId();
    }

    @Override
    public String getTitle() {
        // Tries the current language first, then the first value in the map's iteration order,
        // then the inherited title when the result is empty. With an empty map, the value falls
        // through to super.getTitle().
        String title = getTextForCurrentLanguage(titles);
        if (title == null) {
            Collection<String> values = titles.values();
            Iterator<String> iterator = values.iterator();
            if (iterator.hasNext()) {
                title = iterator.next();
            }
        }

        if (TextUtils.isEmpty(title)) {
            title = super.getTitle();
        }
        return title;
    }

    public String getPromoDescription() {
        return getTextForCurrentLanguage(promoDescription);
    }

    public List<PurchaseItem> getPurchaseItems() {
        return purchaseItems;
    }

    public double getPrice() {
        return purchasePrice;
    }

    /**
     * Zero counts as valid; only the -1 default and other negative prices are rejected.
     */
    public boolean isPurchasePriceValid() {
        return purchasePrice >= 0;
    }

    public String getButtonText() {
        return getTextForCurrentLanguage(buttonTexts);
    }

    public TemplateStyle getTemplateStyle() {
        return templateStyle;
    }

    public boolean isFullscreenTemplate() {
        return templateStyle == TemplateStyle.fullScreenTemplate;
    }

    /**
     * Exact key match with no fallback language, so promo and button text are null when the
     * current language is absent.
     */
    protected String getTextForCurrentLanguage(Map<String, String> texts) {
        return texts.get(UIUtils.getCurrentLanguageCode());
    }

    @Override
    public String getUri() {
        return id;
    }

    public JSONArray getJSONPurchaseItems() {
        return purchaseItemsJSON;
    }

    /**
     * Items are checked in list order and the first disqualifying one returns false. A page with
     * buying disabled and no items is still shown. TVOD, PPV and SERVICE items are not compared
     * with the customer's holdings. For example, items [TVOD "a", SVOD "b"] with "b" in the
     * customer's SVOD list give false.
     */
    public boolean checkEntitlement(ItvSession session) {
        final List<PurchaseItem> purchaseItems = getPurchaseItems();
        if (isEnableBuy() && (purchaseItems == null || purchaseItems.isEmpty())) {
            ItvLog.d(TAG, "don't show purchase page: no purchase items");
            return false;
        }

        CustomerResult customer = session.getSessionData().getCustomerResult();
        List<IdTitle> subscriptions = customer.getSubscribedServicePackages();
        List<IdTitle> svodPackages = customer.getSVODPackageList();
        List<ChannelPackage> channelPackages = customer.getChannelPackageList();

        for (PurchaseItem purchaseItem : purchaseItems) {
            String itemId = purchaseItem.getId();
            switch (purchaseItem.getType()) {
                case UNKNOWN:
                    ItvLog.d(TAG, "don't show purchase page: UNKNOWN type of purchase item");
                    return false;
                case SVOD:
                    if (svodPackages != null && !svodPackages.isEmpty()) {
                        for (IdTitle subscription : svodPackages) {
                            if (subscription.getId().equals(itemId)) {
                                ItvLog.d(TAG, "SVOD Package is already bought - id: %s, title: %s", subscription.getId(), subscription.getTitle());
                                return false;
                            }
                        }
                    }
                    break;
                case SERVICE_PACKAGE:
                    if (subscriptions != null && !subscriptions.isEmpty()) {
                        for (IdTitle subscription : subscriptions) {
                            if (subscription.getId().equals(itemId)) {
                                ItvLog.d(TAG, "Service Package is already bought - id: %s, title: %s", subscription.getId(), subscription.getTitle());
                                return false;
                            }
                        }
                    }
                    break;
                case CHANNEL_PACKAGE:
                    // Unlike the two branches above, this one iterates channelPackages without a
                    // null or empty guard.
                    Iterator<ChannelPackage> iterator = channelPackages.iterator();
                    while (iterator.hasNext()) {
                        ChannelPackage channelPackage = iterator.next();
                        if (channelPackage.getId().equals(itemId)) {
                            ItvLog.d(TAG, "Channel Package is already bought - id: %s, title: %s", itemId, channelPackage.getName());
                            return false;
                        }
                    }
                    break;
            }
        }
        return true;
    }
}
