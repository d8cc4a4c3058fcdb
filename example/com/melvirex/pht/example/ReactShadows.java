/*
 * Replaces the native-backed parts of React Native that the harness touches with Java behaviour:
 * library loading succeeds without loading anything, Arguments builds Java-only maps and arrays,
 * native arrays keep their pushed values in a Java list, marker logging does nothing, and the
 * instance manager skips creating a React context. AppSandbox lists these classes as shadows in
 * its configuration, so Robolectric routes calls on the real classes to the methods here.
 */
package com.melvirex.pht.example;

import android.content.Context;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric shadows for React Native's native side, which cannot load on a desktop JVM (as
 * React Native's own JVM tests do). Used by the example and the tests only.
 */
public class ReactShadows {

    /**
     * Every init and loadLibrary variant returns without loading anything, and loadLibrary reports
     * success, so callers that load native libraries go on without them.
     */
    @Implements(SoLoader.class)
    public static class ShadowSoLoader {
        @Implementation
        protected static void init(Context context, boolean nativeExopackage) {
        }

        @Implementation
        protected static void init(Context context, int flags) {
        }

        @Implementation
        protected static boolean loadLibrary(String name) {
            return true;
        }

        @Implementation
        protected static boolean loadLibrary(String name, int flags) {
            return true;
        }
    }

    /**
     * Maps and arrays made through Arguments are JavaOnlyMap and JavaOnlyArray, plain Java classes
     * that json() and toHashMap read directly.
     */
    @Implements(com.facebook.react.bridge.Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static com.facebook.react.bridge.WritableMap createMap() {
            return new com.facebook.react.bridge.JavaOnlyMap();
        }

        @Implementation
        protected static com.facebook.react.bridge.WritableArray createArray() {
            return new com.facebook.react.bridge.JavaOnlyArray();
        }
    }

    /** Keeps the values that WritableNativeArray's native pushes would hold (ints as Double). */
    @Implements(ReadableNativeArray.class)
    public static class ShadowReadableNativeArray {
        /**
         * Filled by the writable subclass's pushes; both import methods answer from it, so an
         * array reads back what was pushed into it.
         */
        final List<Object> values = new ArrayList<>();

        @Implementation
        protected Object[] importArray() {
            return values.toArray();
        }

        @Implementation
        protected Object[] importTypeArray() {
            // One type tag per value, e.g. [null, true, 2.0, "a"] gives Null, Boolean, Number,
            // String; any other value counts as String.
            ReadableType[] types = new ReadableType[values.size()];
            for (int i = 0; i < types.length; i++) {
                Object v = values.get(i);
                types[i] = v == null ? ReadableType.Null : v instanceof Boolean ? ReadableType.Boolean
                        : v instanceof Number ? ReadableType.Number : ReadableType.String;
            }
            return types;
        }
    }

    @Implements(WritableNativeArray.class)
    public static class ShadowWritableNativeArray extends ShadowReadableNativeArray {
        /**
         * No native peer is made; the shadowed push and import methods keep everything in values.
         */
        @Implementation
        protected static HybridData initHybrid() {
            return null;
        }

        @Implementation
        protected void pushNull() {
            values.add(null);
        }

        @Implementation
        protected void pushBoolean(boolean value) {
            values.add(value);
        }

        @Implementation
        protected void pushDouble(double value) {
            values.add(value);
        }

        @Implementation
        protected void pushInt(int value) {
            values.add((double) value);
        }

        @Implementation
        protected void pushString(String value) {
            values.add(value);
        }
    }

    @Implements(ReactMarker.class)
    public static class ShadowReactMarker {
        /**
         * Timing markers are dropped.
         */
        @Implementation
        protected static void nativeLogMarker(String markerName, long markerTime) {
        }
    }

    /** The JS engine is native only: MainActivity starts with an empty ReactRootView. */
    @Implements(className = "com.facebook.react.ReactInstanceManager")
    public static class ShadowReactInstanceManager {
        /**
         * Does nothing, so no React context is built; AppHarness makes its own
         * ReactApplicationContext instead.
         */
        @Implementation
        protected void runCreateReactContextOnNewThread(
                @org.robolectric.annotation.ClassName("com.facebook.react.ReactInstanceManager$ReactContextInitParams") Object params) {
        }
    }
}
