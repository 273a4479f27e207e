/*
 * Starts one shared local server for the test JVM, writes its address into the app's preferences,
 * and lets tests wait for asynchronous work while the main looper runs. start must come before any
 * app call that reads those preferences. await and pullToRefresh both rely on idleUntil, which
 * runs the main looper and checks a condition in turns until it holds or 20 seconds pass. The
 * server instance lives in a static field, so every test that calls start shares the same server
 * and whatever it stores.
 */
package com.lordavia;

import com.lordavia.rhythmicprogrammer.utils.PreferenceHelper;
import com.lordavia.stubserver.StubServer;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Starts the server stand-in in this process, points the app's server settings at it, and waits
 * for the app's observables while the main looper runs.
 */
public final class TestServer {
    /**
     * Created on the first start call and kept for the rest of the JVM; serverDown in
     * VipAndFeedbackTest stops and restarts this same instance.
     */
    private static StubServer server;

    /**
     * Synchronized, so two callers cannot each create a server. The preferences are written on
     * every call, not only the first, so each test gets them set again even when the server is
     * already running.
     */
    public static synchronized StubServer start() throws Exception {
        if (server == null) {
            // Started with 0 rather than a fixed port; callers read the real address back through
            // url().
            server = new StubServer().start(0);
        }
        PreferenceHelper.getInstance().putString("SERVER_URL", server.url());
        PreferenceHelper.getInstance().putString("BOS_ENDPOINT", server.url());
        // Images are served under the "/media" path of the same server; the avatar test downloads
        // from server.url() + "/media/avatar/...".
        PreferenceHelper.getInstance().putString("IMAGE_HOST", server.url() + "/media");
        return server;
    }

    /**
     * The last value the observable gives; its error is thrown.
     */
    public static <T> T await(Observable<T> observable) throws Exception {
        // The results are kept in a list and one-element arrays because the anonymous observer can
        // only capture effectively final locals; it changes their contents instead.
        final List<T> values = new ArrayList<>();
        final Throwable[] error = new Throwable[1];
        final boolean[] done = new boolean[1];
        // The Disposable is ignored, so the subscription is never cancelled from here; it ends
        // only when the observable terminates.
        observable.subscribe(new Observer<T>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(T value) {
                values.add(value);
            }

            public void onError(Throwable e) {
                error[0] = e;
                done[0] = true;
            }

            public void onComplete() {
                done[0] = true;
            }
        });
        // An observable that never completes or errors makes this wait time out with an
        // AssertionError after 20 seconds.
        idleUntil(() -> done[0]);
        if (error[0] != null) {
            // The error is wrapped, so a failed request fails the test as an assertion and its
            // cause is kept.
            throw new AssertionError(error[0]);
        }
        // An observable that completes without emitting returns null; one that emits A then B
        // returns B.
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    /**
     * Pulls the screen's swipeRefresh layout down as a user does: its refresh listener runs.
     */
    public static void pullToRefresh(android.app.Activity screen) throws Exception {
        // Reflection on the private listener field of SwipeRefreshLayout; if the library renames
        // that field, this throws NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // Calling onRefresh directly skips the touch gesture and runs only the listener the screen
        // registered; with no listener registered, the cast value is null and the call throws
        // NullPointerException.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(com.lordavia.rhythmicprogrammer.R.id.swipeRefresh))).onRefresh();
    }

    /**
     * Unlike a Supplier, met may throw checked exceptions, so conditions can call code that
     * declares them.
     */
    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static void idleUntil(Condition condition) throws Exception {
        // The deadline uses wall-clock time, so time spent in met and in the looper counts toward
        // the 20000 ms.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any idling, so one that already holds costs no sleep.
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                // The latest toast is added to the message because a screen often reports a failed
                // request only through a toast.
                throw new AssertionError("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowLooper.idleMainLooper();
            // The 5 ms pause gives other threads time to deliver results before the looper is
            // drained again.
            Thread.sleep(5);
        }
        // One last drain runs work posted during the pass that made the condition true, so callers
        // see the UI settled.
        ShadowLooper.idleMainLooper();
    }
}
