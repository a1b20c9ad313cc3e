/*
 * Each test checks ListUtils' conversions on small fixed inputs: flattening nested lists to a
 * depth, turning JSON arrays into string and int lists, finding an item by URI, and hashing a
 * long. It also checks UIUtils' episode position and the Security digest. CommonInfo items are JDK
 * proxies built by item(), so the URI is the only data they carry.
 */
package com.vallenex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vallenex.android.interfaces.CommonInfo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * List and JSON conversions of ListUtils, and the SHA-1 device id digest of Security.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListUtilsTest {

    @Test
    public void combineListsFlattensToTheGivenDepth() {
        // An empty inner list adds nothing: depth 1 opens each element of the outer list once, so
        // ["a","b"], [] and ["c"] give three strings.
        List<Object> searches = Arrays.asList(Arrays.asList("a", "b"), Collections.emptyList(), Arrays.asList("c"));
        assertEquals(Arrays.asList("a", "b", "c"), ListUtils.combineLists(1, searches));

        List<Object> nested = Arrays.asList(Arrays.asList(Arrays.asList("a"), "b"), "c");
        // At depth 1 only the outer list is opened, so [["a"],"b"] contributes ["a"] and "b" as
        // they are; depth 2 opens ["a"] as well.
        assertEquals(Arrays.asList(Arrays.asList("a"), "b", "c"), ListUtils.combineLists(1, nested));
        assertEquals(Arrays.asList("a", "b", "c"), ListUtils.combineLists(2, nested));
    }

    @Test
    public void jsonArraysBecomeListsAndAbsentOnesEmptyLists() throws Exception {
        assertEquals(Arrays.asList("CH1", "CH2"), ListUtils.fromJsonArrayToArrayListString(new JSONArray("[\"CH1\",\"CH2\"]")));
        // The JSON string "7" comes back as the integer 7, so mixed number and string entries all
        // end up as Integers.
        assertEquals(Arrays.asList(3, 7), ListUtils.fromJsonArrayToArrayListInt(new JSONArray("[3,\"7\"]")));
        // A null array yields an empty list, not null.
        assertTrue(ListUtils.fromJsonArrayToArrayListString(null).isEmpty());
        assertTrue(ListUtils.fromJsonArrayToArrayListInt(null).isEmpty());
    }

    @Test
    public void indexOfUriFindsTheFirstItemWithThatUri() {
        List<CommonInfo> items = Arrays.asList(item("/a"), item("/b"), item("/b"));
        // With "/b" at indexes 1 and 2 the first match, 1, is returned; an absent URI gives -1.
        assertEquals(1, ListUtils.indexOfUri(items, "/b"));
        assertEquals(-1, ListUtils.indexOfUri(items, "/c"));
        // Episode lists scroll to the first episode when the selected one is not there.
        assertEquals(0, UIUtils.getSelectedEpisodePosition("/c", items));
        // When the URI is present, its own index, here 2, is returned.
        assertEquals(2, UIUtils.getSelectedEpisodePosition("/b", Arrays.asList(item("/a"), item("/x"), item("/b"))));
    }

    @Test
    public void longHashMatchesTheHashOfTheLong() {
        long start = 1741629600000L;
        // getLongHash must agree with Long.hashCode, which XORs the upper and lower 32 bits of the
        // value.
        assertEquals(Long.hashCode(start), ListUtils.getLongHash(start));
    }

    @Test
    public void deviceIdDigestIsLowerCaseHex() {
        // The digest of "abc" is expected as 40 lower-case hex characters, two per byte with
        // leading zeros kept, as in its "06".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", Security.Encrypt("abc", "SHA-1"));
    }

    private static CommonInfo item(String uri) {
        // Any other method answers null, so only code that reads nothing but getUri can run
        // against these items.
        return (CommonInfo) Proxy.newProxyInstance(CommonInfo.class.getClassLoader(), new Class[]{CommonInfo.class},
                (proxy, method, args) -> "getUri".equals(method.getName()) ? uri : null);
    }
}
