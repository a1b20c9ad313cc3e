/*
 * Tests Promise and its ready-made futures under Robolectric. Each test drains the main looper
 * with idle() before it reads what was delivered. Every subscriber is a Recorder that turns each
 * callback into one list entry, so a test can check both what arrived and how often. The image
 * tests pair ImagePromise with FakeCacher, which answers through the request's own Message or
 * aborts the request. The default-image path also gets a proxy CommonInfo from item().
 */
package com.vallenex.android.utils.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;

import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.constants.ImageUsage;
import com.vallenex.android.interfaces.CommonInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The futures and promises that stand for a known outcome (Present, HopelessFuture, BrokenPromise)
 * and the image promise: success, failure and cancel paths as subscribers see them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PromiseFuturesTest {

    /** Records what a subscriber was told. */
    private static class Recorder<T> extends Promise.AbstractCallback<T> {
        /**
         * One entry per callback, in call order. An arrival stores the value, an error stores the
         * exception itself, and a cancel stores the string "cancelled", with its cause dropped.
         * Tests tell the three apart with assertSame, assertEquals and instanceof.
         */
        final List<Object> events = new ArrayList<>();

        @Override
        protected void onArrival(T value) {
            events.add(value);
        }

        @Override
        protected void onError(Exception cause) {
            events.add(cause);
        }

        @Override
        protected void onCancel(Exception cause) {
            events.add("cancelled");
        }
    }

    /**
     * Runs the tasks already queued on Robolectric's main looper; every test calls it after
     * subscribing and before checking events.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void presentAndHopelessFuturesGiveTheirOutcome() throws Exception {
        assertEquals("value", new Present<>("value").get());

        IllegalStateException error = new IllegalStateException("broken");
        try {
            // An ordinary exception comes back wrapped in ExecutionException, with the very same
            // instance as cause, as assertSame checks.
            new HopelessFuture<String>(error).get();
            fail();
        } catch (ExecutionException e) {
            assertSame(error, e.getCause());
        }
        // A cancellation stays a cancellation, so the promise finishes as cancelled at once.
        CancellationException cancel = new CancellationException();
        try {
            // The CancellationException itself is thrown, not wrapped, as assertSame on the caught
            // exception shows.
            new HopelessFuture<String>(cancel).get();
            fail();
        } catch (CancellationException e) {
            assertSame(cancel, e);
        }
        // Errors (not exceptions) are wrapped as well, as SearchDataManager hands them in.
        try {
            new HopelessFuture<String>(new Error("no stripe")).get();
            fail();
        } catch (ExecutionException e) {
            // Only the cause's message is compared here, not its identity or type.
            assertEquals("no stripe", e.getCause().getMessage());
        }
    }

    /**
     * A promise from forError has failed before anyone subscribes. A direct subscriber and one on
     * a then() continuation still both get the same error instance, and no mapped value reaches
     * the chained Recorder.
     */
    @Test
    public void brokenPromiseFailsAndItsContinuationsToo() {
        IllegalStateException error = new IllegalStateException("broken");
        Promise<String> broken = Promise.forError(error);
        Recorder<String> recorder = new Recorder<>();
        broken.subscribe(recorder);
        Recorder<Integer> chained = new Recorder<>();
        broken.then((String s) -> s.length()).subscribe(chained);
        idle();

        // Exactly one event: the earlier failure is reported once, not repeated.
        assertEquals(1, recorder.events.size());
        assertSame(error, recorder.events.get(0));
        assertSame(error, chained.events.get(0));
        // isFinished is true for a failure too, so it is isFullfilled, not isFinished, that tells
        // success from failure.
        assertTrue(broken.isFinished());
        assertTrue(!broken.isFullfilled());
    }

    /**
     * forLater gives a promise with no outcome yet. Cancelling it reaches an existing subscriber
     * as one onCancel after idle, and isCancelled turns true.
     */
    @Test
    public void cancelledPromiseTellsItsSubscribers() {
        Promise<String> later = Promise.forLater();
        Recorder<String> recorder = new Recorder<>();
        later.subscribe(recorder);
        later.cancel();
        idle();

        assertEquals(1, recorder.events.size());
        assertEquals("cancelled", recorder.events.get(0));
        assertTrue(later.isCancelled());
    }

    // ------------------------------------------------------------------ image promise

    /** An image cacher that answers requests with the given bitmap, or aborts. */
    private static class FakeCacher extends ImageCacher {
        /**
         * A null answer makes every request abort instead of returning a bitmap, which drives the
         * no-image paths.
         */
        final Bitmap answer;
        final List<ImageRequest> requests = new ArrayList<>();

        FakeCacher(Bitmap answer) {
            super(RuntimeEnvironment.getApplication());
            this.answer = answer;
        }

        /**
         * Keeps each request for later checks. It then either aborts the request, or puts the
         * bitmap in the obj of the request's own Message and sends that Message to its target
         * Handler, the route by which the promise gets its answer.
         */
        @Override
        public void displayImage(ImageRequest request) {
            requests.add(request);
            if (answer == null) {
                request.abort();
            } else {
                Message message = request.getMessage();
                message.obj = answer;
                message.sendToTarget();
            }
        }

        /**
         * Ignores all arguments and returns a fixed ColorDrawable, which the default-poster test
         * recognises by type.
         */
        @Override
        public Drawable getDefaultDrawable(CommonInfo item, ImageUsage usage, boolean blur, int width, int height) {
            return new ColorDrawable(0xFF808080);
        }
    }

    /**
     * Builds a CommonInfo with java.lang.reflect.Proxy that answers three methods by name and
     * gives null for every other. Any method with a primitive return type left to that default
     * would throw NullPointerException when called.
     */
    private static CommonInfo item() {
        return (CommonInfo) Proxy.newProxyInstance(CommonInfo.class.getClassLoader(), new Class[]{CommonInfo.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getDefaultImageUsage":
                            return ImageUsage.BROWSE;
                        case "getUri":
                            return "/api/content/item/movie/1";
                        case "isRestricted":
                            return false;
                        default:
                            return null;
                    }
                });
    }

    /**
     * A hash set on the builder reaches the request the cacher sees. A loaded bitmap arrives as a
     * Result with no drawable and isDefault false.
     */
    @Test
    public void imagePromiseResolvesWithTheLoadedBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        FakeCacher cacher = new FakeCacher(bitmap);
        ImagePromise promise = new ImagePromise(new ImageRequest.Builder(null, 1, 1).setHash("http://127.0.0.1/a.png"), cacher);
        Recorder<ImagePromise.Result> recorder = new Recorder<>();
        promise.subscribe(recorder);
        idle();

        ImagePromise.Result result = (ImagePromise.Result) recorder.events.get(0);
        assertSame(bitmap, result.bitmap);
        assertNull(result.drawable);
        assertTrue(!result.isDefault);
        assertEquals("http://127.0.0.1/a.png", cacher.requests.get(0).getHash());
    }

    /**
     * Both promises share one cacher that aborts. With BROWSE and setUseDefaultImage(true), the
     * abort becomes a default Result holding the cacher's drawable and no bitmap. With CH_LOGO and
     * the same flag, the promise fails instead.
     */
    @Test
    public void imagePromiseWithoutImageFallsBackToTheDefaultPosterOrFails() {
        FakeCacher cacher = new FakeCacher(null);
        CommonInfo item = item();

        ImagePromise withDefault = new ImagePromise(new ImageRequest.Builder(null, 100, 150).setCommonInfo(item)
                .setImageUsage(ImageUsage.BROWSE).setUseDefaultImage(true), cacher);
        Recorder<ImagePromise.Result> defaults = new Recorder<>();
        withDefault.subscribe(defaults);

        ImagePromise withoutDefault = new ImagePromise(new ImageRequest.Builder(null, 100, 150).setCommonInfo(item)
                .setImageUsage(ImageUsage.CH_LOGO).setUseDefaultImage(true), cacher);
        Recorder<ImagePromise.Result> failures = new Recorder<>();
        withoutDefault.subscribe(failures);
        idle();

        ImagePromise.Result result = (ImagePromise.Result) defaults.events.get(0);
        assertTrue(result.isDefault);
        assertNull(result.bitmap);
        assertTrue(result.drawable instanceof ColorDrawable);
        // A channel logo never gets a default poster, so a missing logo is an error.
        assertTrue(failures.events.get(0) instanceof ImagePromise.ImageNotAvailableException);
    }

    @Test
    public void cancelledImagePromiseIgnoresALateAnswer() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Requests are answered later, by hand.
        List<ImageRequest> pending = new ArrayList<>();
        // Only stores each request, so no answer arrives until the test sends one; the bitmap
        // given to the constructor is not used.
        ImageCacher cacher = new FakeCacher(bitmap) {
            @Override
            public void displayImage(ImageRequest request) {
                pending.add(request);
            }
        };
        ImagePromise promise = new ImagePromise(new ImageRequest.Builder(null, 1, 1).setHash("http://127.0.0.1/b.png"), cacher);
        Recorder<ImagePromise.Result> recorder = new Recorder<>();
        promise.subscribeRecurring(recorder);
        // Cancels before any answer. pending already holds the request at this point, or
        // pending.get(0) would throw.
        promise.cancel();
        // Sends the bitmap after the cancel through the same Message an answer uses. The single
        // event asserted below shows that this late answer is dropped and only the cancel is
        // reported, even to a subscribeRecurring subscriber.
        Message late = pending.get(0).getMessage();
        late.obj = bitmap;
        late.sendToTarget();
        idle();

        assertEquals(1, recorder.events.size());
        assertEquals("cancelled", recorder.events.get(0));
    }
}
