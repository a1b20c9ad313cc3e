/*
 * Checks that QuickChannelNavigationHelper.getAdapterForLineup keeps, in lineup order, the first
 * channel of each block of a hundred numbers. It also checks that the method returns null rather
 * than an empty adapter when the lineup is empty or null. Channels are dynamic proxies built by
 * channel, so the helper may call only the few TvChannel methods they answer.
 */
package com.vallenex.android.itvfusion.devices.shared.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ArrayAdapter;

import org.robolectric.RuntimeEnvironment;

import com.vallenex.android.interfaces.TvChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

/** The quick channel drawer of the EPG offers one entry per hundred channel numbers. */
@RunWith(RobolectricTestRunner.class)
public class QuickChannelNavigationHelperTest {

    private static TvChannel channel(String number) {
        // The handler dispatches on the method name, and any other interface method throws
        // UnsupportedOperationException, so the test fails if the helper starts calling one.
        return (TvChannel) Proxy.newProxyInstance(TvChannel.class.getClassLoader(), new Class<?>[]{TvChannel.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getChannelNumber":
                            return number;
                        case "getTitle":
                            return "Channel " + number;
                        case "toString":
                            return number;
                        // hashCode and equals go by identity, so two proxies with the same number
                        // are never equal.
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    @Test
    public void firstChannelOfEachHundredIsAnEntry() {
        // 1, 2 and 99 fall under 0 to 99, 101 and 150 under 100 to 199, and 205 and 230 under 200
        // to 299. The first of each block gives the entries 1, 101 and 205, and "x", having no
        // number, adds no entry.
        final TvChannel[] lineup = {channel("1"), channel("2"), channel("99"), channel("101"), channel("150"),
                channel("205"), channel("x"), channel("230")};

        final ArrayAdapter<TvChannel> adapter =
                QuickChannelNavigationHelper.getAdapterForLineup(RuntimeEnvironment.getApplication(), lineup);

        assertEquals(3, adapter.getCount());
        assertEquals("1", adapter.getItem(0).getChannelNumber());
        assertEquals("101", adapter.getItem(1).getChannelNumber());
        assertEquals("205", adapter.getItem(2).getChannelNumber());
    }

    @Test
    public void noChannelsNoDrawer() {
        assertNull(QuickChannelNavigationHelper.getAdapterForLineup(RuntimeEnvironment.getApplication(), new TvChannel[0]));
        assertNull(QuickChannelNavigationHelper.getAdapterForLineup(RuntimeEnvironment.getApplication(), null));
    }
}
