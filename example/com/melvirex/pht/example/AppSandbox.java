package com.melvirex.pht.example;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric with React Native's native side shadowed; the example and the tests run in it. Tests
 * draw no real pixels (Robolectric's native graphics have no Linux Arm library).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = {ReactShadows.ShadowSoLoader.class, ReactShadows.ShadowArguments.class,
        ReactShadows.ShadowReadableNativeArray.class, ReactShadows.ShadowWritableNativeArray.class,
        ReactShadows.ShadowReactMarker.class, ReactShadows.ShadowReactInstanceManager.class})
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public abstract class AppSandbox {
    /** Every line the app printed back, in order. */
    protected final List<String> out = new ArrayList<>();

    /** Starts the app; what comes back is printed and kept in out. */
    protected AppHarness start() throws Exception {
        return new AppHarness(line -> {
            System.out.println(line);
            out.add(line);
        });
    }
}
