/*
 * Parses a customer JSON object into account ids, feature flags, subscribed services and packages,
 * localization and currency formatting, an optional address and session tokens. All parsing
 * happens in the constructor; afterwards only the parental-control flag, the tokens and
 * refreshAfter can change. refreshAfter and the tokens work together: the constructor turns a
 * relative refresh delay into an absolute time in seconds, checkTokensValidity compares it with
 * the clock, and resetCustomerTokens clears the tokens and forces the next check to fail. equals
 * compares a chosen subset of fields, and equalsLog logs the same comparisons one by one.
 */
package com.vallenex.android.backoffice;

import com.vallenex.android.backoffice.session.ServicePackage;
import com.vallenex.android.models.CustomerTokens;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerResult {

	private final String customerId;
	private final String mainAccountId;
	private final String externalID;
	private final String advertisementOptIn;
	/**
	 * Not final: setParentalControlOn may change it after parsing.
	 */
	private boolean parentalControlOn;
	private final String localizationId;
	private final String localizationDescription;
	private final String localizationName;
	private final String currencySymbol;
	private final boolean currencyPrefixed;
	private final DecimalFormat currencyFormatter;
	private final ServicePackage subscribedServices;
	private final List<IdTitle> subscribedServicePackages;
	private final boolean enableVOD;
	private final int pcUnlockTimeout;
	private final HashMap<String,String> customHeaders;
	private final UserAddress userAddress;

	private final boolean favoritesEnabled;
	private final boolean hasCallerID;
	private final int totalAttainableBandwidth;
	private final boolean enablePPV;
	private final boolean enablePromo;
	private final boolean streamMgmtEnabled;
	private final List<ChannelPackage> channelPackageList = new ArrayList<>();
	private final List<IdTitle> svodPackageList = new ArrayList<>();
	
	/**
	 * Absolute time in epoch seconds, or Integer.MAX_VALUE as a sentinel meaning no refresh time
	 * was given.
	 */
	private long refreshAfter;
	private CustomerTokens tokens;
	
	/**
	 * Throws JSONException when a service, SVOD or channel package entry is not an object, or when
	 * a package or custom header entry lacks a required key.
	 */
	public CustomerResult(JSONObject result) throws JSONException {
		// parse restful customer data
		this.customerId = result.optString("id");
		this.mainAccountId = result.optString("mainAccountId");
		this.externalID = result.optString("externalID");
		this.parentalControlOn = result.optBoolean("parentalControlOn");
		this.subscribedServices = new ServicePackage(result.optJSONArray("subscribedServices"));
		this.subscribedServicePackages = new ArrayList<IdTitle>();
		this.enableVOD = result.optBoolean("enableVOD");
		this.pcUnlockTimeout = result.optInt("pcUnlockTimeout");
		this.customHeaders = new HashMap<>();

		if (result.has("subscribedServicePackages")) {
			JSONArray spArray = result.getJSONArray("subscribedServicePackages");
			
			for (int i = 0;i < spArray.length();i++) {
				JSONObject spObj = spArray.getJSONObject(i);
				// getString makes "id" required and throws when it is missing, failing the whole
				// constructor; a missing name becomes an empty string.
				subscribedServicePackages.add(new IdTitle(spObj.getString("id"), spObj.optString("name")));
			}
		}
		
		if (result.has("subscribedSVODPackages")) {
			JSONArray pkArray = result.getJSONArray("subscribedSVODPackages");
			if (pkArray.length() > 0) {
				for (int i = 0; i < pkArray.length(); i++) {
					JSONObject pkObj = pkArray.getJSONObject(i);
					this.svodPackageList.add(new IdTitle(pkObj.getString("id"), pkObj.optString("name")));
				}
			}
		}

		// Defaults of '.' and two decimal places apply when there is no localization block or its
		// decimal style is rejected.
		char decimalSeparator = '.';
		int decimalPlaces = 2;
		
		if (result.has("localizationInfo")) {
            JSONObject localizationInfo = result.optJSONObject("localizationInfo");
            this.localizationId = localizationInfo.optString("id", "default");
            this.localizationDescription = localizationInfo.optString("description");
            this.localizationName = localizationInfo.optString("name", "default");
            this.currencyPrefixed = localizationInfo.optBoolean("currencyprefixed");
            this.currencySymbol = localizationInfo.optString("currencysymbol");
            JSONArray array = localizationInfo.optJSONArray("customHeaders");
            if ((array != null) && (array.length() > 0)) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // HashMap.put keeps only the last value when two headers share a name.
                    this.customHeaders.put(obj.getString("name"), obj.getString("value"));
                }
            }

            // The separator is the last character left after removing every '9', and the decimal
            // places are the characters after its last occurrence: "999,999.99" strips to ",.",
            // giving '.' and 10 - 7 - 1 = 2 places.
            String decimalStyle = localizationInfo.optString("decimalstyle");
            if (validateDecimalStyle(decimalStyle)) {
                String decimalSeparatorString = decimalStyle.replaceAll("9", "");
                if (decimalSeparatorString.length() > 0) {
                    decimalSeparator = decimalSeparatorString.charAt(decimalSeparatorString.length() - 1);
                    decimalPlaces = decimalStyle.length() - decimalStyle.lastIndexOf( 
                    		decimalSeparator) - 1;
                }
            }
		} else {
			this.localizationId = "default";
			this.localizationDescription = "";
			this.localizationName = "";
			this.currencyPrefixed = false;
			this.currencySymbol = "";
		}
		
		// With two places the pattern is "######.00"; a style such as "99999," yields 6 - 5 - 1 =
		// 0 places, giving "######" with no fraction part.
		StringBuilder decimalStyle = new StringBuilder("######");
		if (decimalPlaces > 0) {

			decimalStyle.append(".");
			for (int i = 0; i < decimalPlaces; i++) {
				decimalStyle.append("0");
            }
		}
		currencyFormatter = new DecimalFormat(decimalStyle.toString());
        // Only the decimal separator is overridden on the default symbols, and grouping is turned
        // off, so no grouping separator is ever printed.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        currencyFormatter.setDecimalFormatSymbols(symbols);
        currencyFormatter.setGroupingUsed(false);
        
        if (result.has("address")) {
            JSONObject address = result.optJSONObject("address");
            this.userAddress = new UserAddress(address);
        } else {
        	this.userAddress = null;
        }
        this.favoritesEnabled = result.optBoolean("favoritesEnabled");
        this.hasCallerID = result.optBoolean("hasCallerID");
        this.totalAttainableBandwidth = result.optInt("totalAttainableBandwidth");
        this.enablePPV = result.optBoolean("enablePPV");
        this.enablePromo = result.optBoolean("enablePromo");
		this.streamMgmtEnabled = result.optBoolean("streamMgmtEnabled");
		// A refreshAfter of 3600 read when the clock stands at 1,000,000 epoch seconds is stored
		// as 1,003,600.
		this.refreshAfter = result.optInt("refreshAfter", Integer.MAX_VALUE);
		if (this.refreshAfter != Integer.MAX_VALUE) { // a given refresh delay becomes an absolute time in seconds
			this.refreshAfter = this.refreshAfter + TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		}
		this.advertisementOptIn = result.optString("advertisementOptIn");
		
		if (result.has("subscribedChannelPackages")) {
			JSONArray cpArray = result.getJSONArray("subscribedChannelPackages");
			if (cpArray.length() > 0) {
				for (int i = 0; i < cpArray.length(); i++) {
					this.channelPackageList.add(new ChannelPackage(cpArray.getJSONObject(i)));
				}
			}
		}

		// tokens is never left null by the constructor; equals and equalsLog read its three
		// strings directly.
		JSONObject tokens = result.optJSONObject("tokens");
		if (tokens != null) {
			String customerToken = tokens.optString("customer");
			String packagesToken = tokens.optString("packages");
			String servicesToken = tokens.optString("services");
			this.setTokens(new CustomerTokens(customerToken, packagesToken, servicesToken));
		} else {
			this.setTokens(new CustomerTokens()); // empty
		}
	}
	
	// a valid style is longer than five characters and made only of '9', '.' and ','
	private boolean validateDecimalStyle(final String decimalStyle) {
		if (decimalStyle.length() > 5) {
			// "9.999,99" strips to nothing and passes; "9 999.99" keeps a space and is rejected.
			String validate = decimalStyle.replaceAll("9", "").replaceAll("\\.", "").replaceAll(",", "");
			return validate.length() == 0;
		}
		return false;
    }

	public String getCustomerId() {
		return this.customerId;
	}
	
	

	public String getMainAccountId() {
		return mainAccountId;
	}
	
	public String getExternalID() {
		return externalID;
	}

	public boolean getParentalControlOn() {
		return parentalControlOn;
	}

	public void setParentalControlOn(boolean value){
		parentalControlOn = value;
	}

	public String getLocalizationId() {
		return localizationId;
	}

	public String getLocalizationDescription() {
		return localizationDescription;
	}

	public String getLocalizationName() {
		return localizationName;
	}

	public boolean isCurrencyPrefixed() {
		return currencyPrefixed;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}
	
	public DecimalFormat getCurrencyFormatter() {
		return currencyFormatter;
	}

	public boolean isEnableVOD() {
		return enableVOD;
	}

	public int getPcUnlockTimeout() {
		return pcUnlockTimeout;
	}

    public UserAddress getUserAddress() {
        return userAddress;
    }

    /**
     * Returns the internal map itself, so changes made by a caller alter this object's headers.
     */
    public HashMap<String,String> getCustomHeaders()
    {
        final HashMap<String,String> headers = new HashMap<>();
        return customHeaders;
    }

    @Override
    public String toString() {
        // Gives Object's default form of class name and hash code, not the customer data.
        return super.toString();
    }

    public boolean isFavoritesEnabled() { return favoritesEnabled; }
    public boolean isHasCallerID() { return hasCallerID; }
    public int getTotalAttainableBandwidth() { return totalAttainableBandwidth; }
    public boolean isEnablePPV() { return enablePPV; }
	public boolean isEnablePromo() { return enablePromo; }
    public boolean isStreamMgmtEnabled() { return streamMgmtEnabled; }


	public ServicePackage getSubscribedServices(){return subscribedServices;}

	/**
	 * External id, localization name, custom headers, ad opt-in, channel, SVOD and service package
	 * lists and refreshAfter take no part; the tokens are compared through their three strings.
	 */
	@Override
	public boolean equals(Object o) {
		if ( o instanceof CustomerResult ) {
			CustomerResult customer2 = (CustomerResult) o;
			return (
					(
							Functions.equals(customer2.customerId, customerId) &&
							Functions.equals(customer2.mainAccountId, mainAccountId) &&
							customer2.parentalControlOn == parentalControlOn &&
							customer2.currencyPrefixed == currencyPrefixed &&
							Functions.equals (customer2.currencySymbol, currencySymbol) &&
							Functions.equals (customer2.currencyFormatter, currencyFormatter) &&
							Functions.equals(customer2.subscribedServices, subscribedServices) &&
							Functions.equals(customer2.localizationId, localizationId) &&
							Functions.equals(customer2.localizationDescription, localizationDescription) &&
							customer2.enableVOD == enableVOD &&
							customer2.pcUnlockTimeout == pcUnlockTimeout &&
							Functions.equals(customer2.userAddress, userAddress) &&
							customer2.favoritesEnabled == favoritesEnabled &&
							customer2.hasCallerID == hasCallerID &&
							customer2.totalAttainableBandwidth == totalAttainableBandwidth &&
							customer2.enablePPV == enablePPV &&
							customer2.enablePromo == enablePromo &&
							customer2.streamMgmtEnabled == streamMgmtEnabled &&
							Functions.equals(customer2.tokens.getCustomerToken(), this.tokens.getCustomerToken()) &&
							Functions.equals(customer2.tokens.getPackagesToken(), this.tokens.getPackagesToken()) &&
							Functions.equals(customer2.tokens.getServicesToken(), this.tokens.getServicesToken())
					)
			);
		}
 
		return false;
	}
	
	/**
	 * Logs each comparison made by equals, one line per field, plus the localization description;
	 * on a subscribedServices mismatch it walks the other object's features by index and logs each
	 * position that differs, using null where this object has fewer features.
	 */
	public void equalsLog(Object o) {
		if ( o instanceof CustomerResult ) {
			CustomerResult customer2 = (CustomerResult) o;
			ItvLog.d("CustomerResult", "equalsLog.customerId " + Functions.equals(customer2.customerId, customerId));
			ItvLog.d("CustomerResult", "equalsLog.mainAccountId " + Functions.equals(customer2.mainAccountId, mainAccountId));
			ItvLog.d("CustomerResult", "equalsLog.currencyPrefixed " + (customer2.currencyPrefixed == currencyPrefixed));
			ItvLog.d("CustomerResult", "equalsLog.parentalControlOn " + (customer2.parentalControlOn == parentalControlOn));
			ItvLog.d("CustomerResult", "equalsLog.currencySybmol " + Functions.equals (customer2.currencySymbol, currencySymbol));
			ItvLog.d("CustomerResult", "equalsLog.currencyFormatter " + Functions.equals (customer2.currencyFormatter, currencyFormatter));
			boolean equals = Functions.equals(customer2.subscribedServices, subscribedServices);
			ItvLog.d("CustomerResult", "equalsLog.subscribedServices " + equals);
			if (!equals) {
				for (int i = 0; i < customer2.subscribedServices.getAssignedFeatures().size(); ++i) {
					ServicePackage.Feature feature1 = customer2.subscribedServices.getAssignedFeatures().get(i);
					ServicePackage.Feature feature2 = null;
					if (this.subscribedServices.getAssignedFeatures().size() > i) {
						feature2 = this.subscribedServices.getAssignedFeatures().get(i);
					}
					if (!Functions.equals(feature2, feature1)) {
						ItvLog.d("CustomerResult", "equalsLog.subscribedServices. " + i  + ", feature is not equal, this: " + feature2 + ", other: " + feature1);
					}
				}
			}
			ItvLog.d("CustomerResult", "equalsLog.localizationId " + Functions.equals(customer2.localizationId, localizationId));
			ItvLog.d("CustomerResult", "equalsLog.enableVOD " + (customer2.enableVOD == enableVOD));
			ItvLog.d("CustomerResult", "equalsLog.pcUnlockTimeout " + (customer2.pcUnlockTimeout == pcUnlockTimeout));
			ItvLog.d("CustomerResult", "equalsLog.userAddress " + Functions.equals(customer2.userAddress, userAddress));
			ItvLog.d("CustomerResult", "equalsLog.favoritesEnabled " + (customer2.favoritesEnabled == favoritesEnabled));
			ItvLog.d("CustomerResult", "equalsLog.hasCallerID " + (customer2.hasCallerID == hasCallerID));
			ItvLog.d("CustomerResult", "equalsLog.totalAttainableBandwidth " + (customer2.totalAttainableBandwidth == totalAttainableBandwidth));
			ItvLog.d("CustomerResult", "equalsLog.enablePPV " + (customer2.enablePPV == enablePPV));
			ItvLog.d("CustomerResult", "equalsLog.enablePromo " + (customer2.enablePromo == enablePromo));
			ItvLog.d("CustomerResult", "equalsLog.streamMgmtEnabled " + (customer2.streamMgmtEnabled == streamMgmtEnabled));
			ItvLog.d("CustomerResult", "equalsLog.getCustomerToken " + Functions.equals(customer2.tokens.getCustomerToken(), this.tokens.getCustomerToken()) );
			ItvLog.d("CustomerResult", "equalsLog.getPackagesToken " + Functions.equals(customer2.tokens.getPackagesToken(), this.tokens.getPackagesToken()) );
			ItvLog.d("CustomerResult", "equalsLog.getServicesToken " + Functions.equals(customer2.tokens.getServicesToken(), this.tokens.getServicesToken()) );
		} else {
			ItvLog.d("CustomerResult", "equalsLog customer2 is " + o);
		}
	}

	public void setTokens(CustomerTokens tokens) {
		this.tokens = tokens;
	}

	public CustomerTokens getTokens() {
		return tokens;
	}

	/**
	 * Zeroing refreshAfter makes checkTokensValidity return false at once; with the sentinel it is
	 * left alone, so checks keep passing as long as the clock stays below Integer.MAX_VALUE
	 * seconds.
	 */
	public void resetCustomerTokens() {
		if (this.refreshAfter != Integer.MAX_VALUE) {
			this.refreshAfter = 0;
		}
		this.tokens = new CustomerTokens();
	}

	/**
	 * Valid while the current epoch seconds are below refreshAfter.
	 */
	public boolean checkTokensValidity() {
		return TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) < refreshAfter;
	}

	public long getRefreshAfter() {
		return this.refreshAfter;
	}

	/**
	 * Expects absolute epoch seconds, the same unit the constructor stores.
	 */
	public void setRefreshAfter(long refreshAfter) {
		this.refreshAfter = refreshAfter;
	}

	/**
	 * Returns the live lists, not copies.
	 */
	public List<ChannelPackage> getChannelPackageList() {
		return channelPackageList;
	}
	public List<IdTitle> getSVODPackageList() {
		return svodPackageList;
	}
	public List<IdTitle> getSubscribedServicePackages(){return subscribedServicePackages;}

	public String getAdvertisementOptIn() {
		return advertisementOptIn;
	}
	
}
