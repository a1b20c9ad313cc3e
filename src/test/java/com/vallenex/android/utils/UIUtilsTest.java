/*
 * Checks UIUtils' formatting and filtering rules against fixed inputs: title lookup by language,
 * price and rent-price text from customer localisation data, year removal from date patterns,
 * hiding of VOD filters, and a char built from a hex code. Tests that change the JVM default
 * locale rely on the @After method to put it back, so later tests see the original one.
 * Purchasable inputs are proxies that answer only the getters the price rules read.
 */
package com.vallenex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.interfaces.Purchasable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The rules of UIUtils the screens rest on: titles by language, prices and rent periods, date
 * patterns without the year, and which VOD filters are shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UIUtilsTest {

    /**
     * Captured when the test instance is created, before any test body changes the default locale.
     */
    private final Locale defaultLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this restore, Locale.setDefault in one test would carry over into every later
        // test run in the same JVM.
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void titleFallsBackFromCurrentLanguageToEnglishToAnyTitle() {
        // LinkedHashMap keeps insertion order, which decides the last fallback below: with neither
        // the current language nor English present, the first entry, "es", is returned.
        Map<String, String> titles = new LinkedHashMap<>();
        titles.put("es", "Películas");
        titles.put("en", "Movies");
        titles.put("fr", "Films");

        Locale.setDefault(Locale.FRANCE);
        assertEquals("Films", UIUtils.getStringForCurrentLocale(titles));
        Locale.setDefault(Locale.GERMANY);
        // German has no entry, so the English title is used.
        assertEquals("Movies", UIUtils.getStringForCurrentLocale(titles));
        titles.remove("en");
        // Without English the first title in insertion order is used; an empty map gives an empty
        // string, not null.
        assertEquals("Películas", UIUtils.getStringForCurrentLocale(titles));
        assertEquals("", UIUtils.getStringForCurrentLocale(new LinkedHashMap<>()));
        // An exact language has no fallback: NavItem matches "Top 10" only on the English title.
        assertNull(UIUtils.getStringForLanguageCode(titles, "en"));
        // "fr" exists in the map, so its title is returned directly.
        assertEquals("Films", UIUtils.getStringForLanguageCode(titles, "fr"));
    }

    @Test
    public void priceFollowsTheCustomersCurrencyStyle() throws Exception {
        CustomerResult euro = new CustomerResult(new JSONObject(
                "{\"id\":\"1\",\"localizationInfo\":{\"currencysymbol\":\"€\",\"currencyprefixed\":false,"
                        + "\"decimalstyle\":\"9.999,99\"}}"));
        CustomerResult dollar = new CustomerResult(new JSONObject(
                "{\"id\":\"2\",\"localizationInfo\":{\"currencysymbol\":\"$\",\"currencyprefixed\":true,"
                        + "\"decimalstyle\":\"9,999.99\"}}"));

        // 1234.5 becomes "1234,50€": a comma decimal from the style "9.999,99", the symbol after
        // the amount because currencyprefixed is false, and no thousands separator.
        assertEquals("1234,50€", UIUtils.formatPrice(euro, 1234.5));
        // The symbol is prefixed and the decimal is a point, taken from "9,999.99".
        assertEquals("$4.99", UIUtils.formatPrice(dollar, 4.99));
        // Without customer data: two decimals, no symbol.
        assertEquals("3.00", UIUtils.formatPrice((CustomerResult) null, 3));
    }

    @Test
    public void rentPriceShowsThePeriodOnlyWhenAsked() {
        // 48 rent hours are shown as "2d" when the period is requested.
        Purchasable twoDays = purchasable(3.99, 48);
        Purchasable noPeriod = purchasable(1.5, 0);

        assertEquals("3.99 / 2d", UIUtils.formatRentPriceDuration(twoDays, true, RuntimeEnvironment.getApplication(), null));
        assertEquals("3.99", UIUtils.formatRentPriceDuration(twoDays, false, RuntimeEnvironment.getApplication(), null));
        // A zero rent period leaves just the price even when the period is asked for, and 1.5 is
        // padded to two decimals.
        assertEquals("1.50", UIUtils.formatRentPriceDuration(noPeriod, true, RuntimeEnvironment.getApplication(), null));
    }

    private static Purchasable purchasable(double price, int rentHours) {
        // Only getPrice and getRentHours are answered; every other method returns null.
        return (Purchasable) Proxy.newProxyInstance(Purchasable.class.getClassLoader(), new Class[]{Purchasable.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPrice":
                            return price;
                        case "getRentHours":
                            return rentHours;
                        default:
                            return null;
                    }
                });
    }

    @Test
    public void yearIsRemovedWithItsSeparator() {
        // The year field is dropped together with the separator next to it, whether the year comes
        // last ("/yy", ", y") or first ("yyyy-").
        assertEquals("M/d", UIUtils.removeYear("M/d/yy"));
        assertEquals("MM-dd", UIUtils.removeYear("yyyy-MM-dd"));
        assertEquals("dd.MM", UIUtils.removeYear("dd.MM.yy"));
        assertEquals("MMM d", UIUtils.removeYear("MMM d, y"));
        // Quoted literal text before the year, here " 'de' ", goes with it; a pattern with no year
        // is returned unchanged.
        assertEquals("d 'de' MMMM", UIUtils.removeYear("d 'de' MMMM 'de' y"));
        assertEquals("HH:mm", UIUtils.removeYear("HH:mm"));
    }

    @Test
    public void datePatternsOfTheLocale() {
        Locale.setDefault(Locale.US);
        // For Locale.US the current-year pattern equals the other-year pattern with its year
        // removed.
        assertEquals("M/d/yy", UIUtils.getOtherYearDatePattern());
        assertEquals("M/d", UIUtils.getCurrentYearDatePattern());
        Calendar calendar = Calendar.getInstance();
        // clear() resets every field, time included, so the formatted result depends only on the
        // date set below.
        calendar.clear();
        calendar.set(2025, Calendar.MARCH, 10);
        // The two-digit year 25 shows that the other-year format keeps the year.
        assertEquals("3/10/25", UIUtils.createOtherYearDateFormat().format(calendar.getTime()));
    }

    @Test
    public void hiddenFiltersStayAppliedButAreNotShown() {
        // The three-argument constructor makes visible filters; the five-argument one with its two
        // false flags makes the hidden "Downloadable" filter.
        VodFilterItem drama = new VodFilterItem("1", "Drama", 5);
        VodFilterItem downloadable = new VodFilterItem("1201", "Downloadable", 3, false, false);
        VodFilterItem comedy = new VodFilterItem("2", "Comedy", 7);
        List<VodFilterItem> applied = new ArrayList<>(Arrays.asList(drama, downloadable, comedy));

        // The result is a new list without the hidden filter, and applied keeps all three items.
        assertEquals(Arrays.asList(drama, comedy), UIUtils.removeHiddenFilters(applied));
        assertEquals(3, applied.size());

        List<VodFilterGroup> groups = Arrays.asList(
                new VodFilterGroup("g1", "Genres", Arrays.asList(drama, downloadable)),
                new VodFilterGroup("g2", "Offline", Arrays.asList(downloadable)));
        // A group left with no visible filter is dropped, here "g2", and a kept group loses its
        // hidden filters.
        List<VodFilterGroup> shown = UIUtils.removeHiddenFiltersAndGroups(groups);
        assertEquals(1, shown.size());
        assertEquals("g1", shown.get(0).getId());
        assertEquals(Arrays.asList(drama), shown.get(0).getFilters());

        // The given list is changed in place and only the hidden filters remain, so they stay
        // applied.
        UIUtils.clearVisibleAppliedFilters(applied);
        assertEquals(Arrays.asList(downloadable), applied);
    }

    @Test
    public void glyphOfAHexCode() {
        // The hex digits are read case-insensitively as one UTF-16 code unit, so "e94a" and "E965"
        // give U+E94A and U+E965.
        assertEquals('\ue94a', UIUtils.getCharFromHex("e94a"));
        assertEquals('\ue965', UIUtils.getCharFromHex("E965"));
    }
}
