/*
 * Feeds BDLocation results straight into LocationUtils.onReceive and checks how they reach a
 * callback bound to a lifecycle owner. A server-error result goes to onLocation and leaves
 * getLocation null. A network fix goes to onLocationUpdated and becomes the stored location. After
 * ON_DESTROY, a further fix reaches neither callback.
 */
package com.elnoren.mobile.sign.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Fixes reach the screens that locate (check-in, nearby groups, the web location call), failures apart. */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

    @Test
    public void fixesAndFailuresGoToTheirCallbackUntilTheScreenIsGone() {
        // Fetched once and reused for every onReceive below, so getLocation reflects the results
        // fed in.
        LocationUtils utils = LocationUtils.getInstance(RuntimeEnvironment.application);
        Screen owner = new Screen();
        LifecycleRegistry lifecycle = owner.lifecycle;
        // Moved to CREATED before binding, so the owner is live when results arrive.
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        final List<String> calls = new ArrayList<>();
        utils.bindLifecycle(owner, new LocationUtils.LocationCallback() {
            @Override
            public void onLocationUpdated(BDLocation location) {
                calls.add("fix " + location.getLocType());
            }

            @Override
            public void onLocation(BDLocation location) {
                calls.add("failed " + location.getLocType());
            }

            @Override
            public boolean shouldStop() {
                // Returns true for every result, yet the recorded calls show that both the failure
                // and the fix still arrive.
                return true;
            }
        });
        BDLocation failure = new BDLocation();
        failure.setLocType(BDLocation.TypeServerError);
        utils.onReceive(failure);
        // A failed result is not stored, so the location stays null.
        assertNull(utils.getLocation());
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        utils.onReceive(fix);
        // The very object that was received is kept.
        assertSame(fix, utils.getLocation());
        lifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        // Sent after ON_DESTROY; the expected list has no third entry, so this fix must reach no
        // callback.
        utils.onReceive(fix);
        // 167 and 161 are the library's TypeServerError and TypeNetWorkLocation codes, listed in
        // the order they were received.
        assertEquals("[failed 167, fix 161]", calls.toString());
    }

    /**
     * Minimal LifecycleOwner whose registry the test drives by hand.
     */
    static class Screen implements LifecycleOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);

        @Override
        public Lifecycle getLifecycle() {
            return lifecycle;
        }
    }
}
