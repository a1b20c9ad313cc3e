/*
 * Shows the VOD filters dialog over a plain activity, then recreates that activity so the system
 * rebuilds the dialog from saved state, and checks that no fragment with the dialog's tag is left
 * afterwards.
 */
package com.vallenex.android.itvfusion.devices.tablets.fragments;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PagerPromise;
import com.vallenex.android.SignedIn;
import com.vallenex.android.SignedInKt;
import com.vallenex.android.backoffice.vod.VodFilterItem;
import com.vallenex.android.backoffice.vod.VodFilterResult;
import com.vallenex.android.backoffice.vod.VodStorefrontManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** The VOD filters dialog when the system recreates its screen. */
@RunWith(RobolectricTestRunner.class)
public class VodFiltersFragmentTest {

    /** Recreated by the system with its no-argument constructor, the dialog has no pager or listener: it closes. */
    @Test
    public void aRecreatedDialogClosesItself() throws Exception {
        // The try block calls close on the signed-in state even when the assertion fails.
        try (SignedIn signedIn = SignedInKt.signIn(4)) {
            ItvSession session = signedIn.getSession();
            VodStorefrontManager.VodStorefrontFilterStripe stripe = new VodStorefrontManager.VodStorefrontFilterStripe(
                    VodFilterItem.FILTER_DOWNLOADABLE_ID, -1, "Downloadable", VodStorefrontManager.StripeType.FILTER);
            PagerPromise<VodFilterResult> pager = new PagerPromise<>(session,
                    new PagerPromise.VodFilterPageFactory(session, stripe, new ArrayList<VodFilterItem>()));
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            VodFiltersFragment.newInstance(screen.get(), pager, new ArrayList<VodFilterItem>(), () -> { })
                    .show(screen.get().getSupportFragmentManager(), VodFiltersFragment.TAG);
            // show commits its transaction asynchronously; idling the main looper attaches the
            // dialog before the recreate, or there would be nothing to restore.
            shadowOf(Looper.getMainLooper()).idle();

            // The rebuilt fragment manager restores the dialog without the pager and listener
            // passed to newInstance.
            screen.recreate();
            // Idling again lets the restored dialog run its lifecycle and dismiss itself before
            // the lookup.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(VodFiltersFragment.TAG));
        }
    }
}
