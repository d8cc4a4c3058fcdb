/*
 * Drives the app under Robolectric from text script lines. The constructor starts MainActivity,
 * binds a ReactApplicationContext to a proxy CatalystInstance whose queues run work at once, and
 * collects native modules and view managers by name from the host's packages. run parses each line
 * and hands it to view creation, prop updates, touches, typing, screenshots, shadowed device
 * services or reflective method calls, where invoke and arguments match the JSON arguments to a
 * method's parameters. Results reach the printer one line each through print, json and the
 * printing proxies. After each line settle drains the main looper, stacks started screens of this
 * app and pops finished ones.
 */
package com.melvirex.pht.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.melvirex.pht.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;

/**
 * Plays the JavaScript side under Robolectric: starts MainApplication and MainActivity, takes the
 * native modules and view managers from the application's own packages, and runs script lines
 * against them the way the bridge would (methods and props by name, JSON arguments), printing
 * every callback, promise, JS event and started intent as one line. Used by Example and the tests.
 */
public class AppHarness {
    /**
     * Keyed by getName() in package order; a later module with the same name replaces the earlier
     * one.
     */
    public final Map<String, NativeModule> modules = new LinkedHashMap<>();
    /**
     * Keyed by getName() like modules, in package order; a later manager with the same name
     * replaces the earlier one.
     */
    public final Map<String, ViewManager> managers = new LinkedHashMap<>();
    /**
     * Keyed by the tag text exactly as written in the script, not its parsed integer, so props,
     * tap and type find a view by that same text.
     */
    public final Map<String, View> views = new HashMap<>();
    public final Application app;
    public final ReactApplicationContext context;
    /**
     * Lets a props line update a view through the manager that created it.
     */
    private final Map<View, ViewManager> viewManagers = new HashMap<>();
    /**
     * Stack of running screens: index 0 is MainActivity from the constructor, settle pushes
     * started activities and pops finishing ones but never index 0.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Consumer<String> printer;
    /**
     * Created on the first view line and added to the screen on top at that moment; later views
     * are stacked into it even if another screen is on top by then.
     */
    private LinearLayout root;
    /**
     * Built lazily by web() and reused for every web call.
     */
    private Object web;
    /**
     * Numbers screenshot files from 1 within this harness.
     */
    private int shots;

    public AppHarness(Consumer<String> printer) throws Exception {
        this.printer = printer;
        // AsyncTask work runs synchronously on the calling thread, so it has finished before
        // settle returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registers one back-facing camera at id 0 so code that asks for camera info finds a
        // device.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // setup() takes the activity through create, start and resume.
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        app = top().getApplication();
        // The harness's own context, given the proxy bridge and resumed with the first screen, so
        // modules created from it have a current activity and queues that run at once.
        context = new ReactApplicationContext(app);
        context.initializeWithInstance(catalyst());
        context.onHostResume(top());
        ReactNativeHost host = ((ReactApplication) app).getReactNativeHost();
        // getPackages is reached by reflection with setAccessible because it is not public; it
        // yields the application's own package list.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(host)) {
            ReactPackage reactPackage = (ReactPackage) p;
            if (reactPackage instanceof TurboReactPackage) {
                // React Native's core package makes its own modules lazily, by name
                continue;
            }
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                modules.put(module.getName(), module);
            }
            for (ViewManager manager : reactPackage.createViewManagers(context)) {
                managers.put(manager.getName(), manager);
            }
        }
        // Lets startup work posted to the main looper run before the first script line.
        settle();
    }

    /**
     * The screen opened last and still open; settle never removes index 0, so the stack never
     * empties.
     */
    public Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    void print(String line) {
        printer.accept(line);
    }

    /** Runs one script line (see README), then lets the main looper and background work settle. */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        // Splits into at most four parts so the last keeps its inner spaces, e.g. 'view 1 Switch
        // {"value": true}' gives tag 1, manager Switch and the whole JSON.
        String[] part = line.split("\\s+", 4);
        switch (part[0]) {
            case "view":
                // The props JSON is optional; without it the view gets an empty props map.
                createView(part[1], part[2], part.length > 3 ? new JSONObject(part[3]) : new JSONObject());
                break;
            case "props":
                // The JSON is re-split with limit 3 because part would have broken it at its first
                // space into part[2] and part[3].
                View view = views.get(part[1]);
                viewManagers.get(view).updateProperties(view, new ReactStylesDiffMap((ReadableMap) toJava(
                        new JSONObject(line.split("\\s+", 3)[2]))));
                break;
            case "tap":
                // 'screen' taps the topmost window, a shown dialog or else the screen; 'tap 1 10
                // 20' taps tag 1 at x 10 and y 20 in view pixels, while any shorter line taps the
                // view's centre.
                tap(part[1].equals("screen") ? screen() : views.get(part[1]), part);
                break;
            case "type":
                // 'focus' types into whatever has focus in the topmost window; each character is
                // appended as its own edit, as keystrokes would arrive.
                View field = part[1].equals("focus") ? screen().findFocus() : views.get(part[1]);
                for (char c : line.split("\\s+", 3)[2].toCharArray()) {
                    ((EditText) field).getText().append(String.valueOf(c));
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            case "wait":
                // Advances the main looper's clock, running what falls due, e.g. 'wait 500' runs
                // posts delayed up to 500 ms.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(part[1])));
                break;
            case "png":
                png(new File(part[1]));
                break;
            case "screenshot":
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
                dir.mkdirs();
                File shot = new File(dir, "Screenshot_" + (++shots) + ".png");
                png(shot);
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.ImageColumns.DATA, shot.getPath());
                // DATE_ADDED holds seconds, hence the division by 1000.
                row.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                break;
            case "device":
                // Targets the Robolectric shadow of the application ('app') or of the system
                // service of that name; the call is not bridged, so any public shadow method can
                // match.
                Object service = part[1].equals("app") ? app : app.getSystemService(part[1]);
                invoke(Shadow.extract(service), Shadow.extract(service).getClass(), line.split("\\s+", 3)[2], false);
                break;
            default:
                // Any other first word is Target.method, and the rest of the line holds its JSON
                // arguments.
                call(part[0], line.substring(part[0].length()));
        }
        settle();
    }

    private void call(String target, String args) throws Exception {
        // Splits at the last dot so a class name keeps its package, e.g. 'com.example.Util.run'
        // gives class com.example.Util and method run.
        int dot = target.lastIndexOf('.');
        String name = target.substring(0, dot);
        Object receiver = modules.get(name);
        // 'web' is checked after the module lookup and overrides it.
        if (name.equals("web")) {
            receiver = web();
        } else if (receiver == null) {
            // A class name: its getInstance() result, if it has one, is the receiver; otherwise
            // only static methods can match.
            Class<?> cls = Class.forName(name);
            Method getInstance = null;
            try {
                getInstance = cls.getMethod("getInstance");
            } catch (NoSuchMethodException e) {
                // static calls only
            }
            receiver = getInstance != null ? getInstance.invoke(null) : null;
            // Class calls are not bridged, so any public method of that name may be called.
            invoke(receiver, cls, target.substring(dot + 1) + " " + args, false);
            return;
        }
        // Module and web calls are bridged: only methods marked @ReactMethod or
        // @JavascriptInterface can match, as from JS.
        invoke(receiver, receiver.getClass(), target.substring(dot + 1) + " " + args, true);
    }

    /** Calls the method named first in spec whose parameters the JSON arguments after it fit. */
    private void invoke(Object receiver, Class<?> cls, String spec, boolean bridged) throws Exception {
        String[] part = spec.trim().split("\\s+", 2);
        List<Object> args = new ArrayList<>();
        // Reads whitespace-separated JSON values until nextClean reports the end with 0, e.g. '"a"
        // 2 {"b":true}' gives three arguments; back() returns the peeked character to the tokener.
        JSONTokener tokener = new JSONTokener(part.length > 1 ? part[1] : "");
        while (tokener.nextClean() != 0) {
            tokener.back();
            args.add(tokener.nextValue());
        }
        // Used as the prefix of every line this call prints.
        String label = cls.getSimpleName() + "." + part[0];
        // fewest parameters first; an overload that also takes the screen is chosen by naming it ("Activity")
        for (Method method : java.util.Arrays.stream(cls.getMethods())
                .sorted(java.util.Comparator.comparingInt(Method::getParameterCount)).toArray(Method[]::new)) {
            // Skips other names, instance methods when there is no receiver, and on bridged calls
            // anything not exposed to JS.
            if (!method.getName().equals(part[0]) || (receiver == null && !Modifier.isStatic(method.getModifiers()))
                    || (bridged && !method.isAnnotationPresent(ReactMethod.class)
                    && !method.isAnnotationPresent(JavascriptInterface.class))) {
                continue;
            }
            // The first candidate whose parameters take all the arguments is called; a null result
            // means no fit, and the next larger overload is tried.
            Object[] values = arguments(method.getParameterTypes(), args, label);
            if (values != null) {
                method.setAccessible(true);
                // An exception thrown inside the target comes out wrapped in
                // InvocationTargetException; Example prints its cause as an error line.
                Object result = method.invoke(receiver, values);
                // Void methods print nothing here; what they answer arrives through callbacks,
                // promises or JS events.
                if (method.getReturnType() != void.class) {
                    print("return " + label + " " + json(result));
                }
                return;
            }
        }
        // Reached when no method of that name fits the arguments.
        throw new IllegalArgumentException("no " + label + " takes " + args);
    }

    private Object[] arguments(Class<?>[] types, List<Object> args, String label) {
        // Fills parameters in order and consumes script arguments only for ordinary values;
        // returns null when arguments run out, a conversion throws or some are left over.
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                Class<?> type = types[i];
                if (type == Callback.class) {
                    // Prints the arguments it is invoked with, e.g. a callback invoked with a map
                    // holding ok true prints 'callback Module.method [{"ok":true}]'.
                    values[i] = (Callback) a -> print("callback " + label + " " + json(a));
                } else if (type == Promise.class) {
                    // Each promise method call prints, e.g. 'promise Module.method.resolve [...]'.
                    values[i] = printing(Promise.class, "promise " + label);
                } else if (Context.class.isAssignableFrom(type) && type.isInstance(top())) {
                    values[i] = top();
                    // An argument equal to the type's simple name is consumed as naming this slot:
                    // for foo(String) and foo(Activity, String), 'X.foo "Activity" "a"' picks the
                    // second, since the first has an argument left over, and 'X.foo "a"' picks the
                    // first.
                    next += next < args.size() && type.getSimpleName().equals(args.get(next)) ? 1 : 0;
                } else if (type == Resources.class) {
                    values[i] = top().getResources();
                } else if (next < args.size()) {
                    values[i] = value(type, args.get(next++));
                } else {
                    return null;
                }
            }
        } catch (RuntimeException | ReflectiveOperationException e) {
            return null;
        }
        return next == args.size() ? values : null;
    }

    private Object value(Class<?> type, Object v) throws ReflectiveOperationException {
        // JSON null fits any reference type but no primitive, which falls through to the casts
        // below.
        if (v == JSONObject.NULL && !type.isPrimitive()) {
            return null;
        } else if (type == int.class || type == Integer.class) {
            // A string given for an int is looked up as an app resource name, e.g. "string/title";
            // getIdentifier gives 0 when none exists.
            return v instanceof String ? app.getResources().getIdentifier((String) v, null, app.getPackageName())
                    : ((Number) v).intValue();
        } else if (type == long.class || type == Long.class) {
            return ((Number) v).longValue();
        } else if (type == short.class) {
            return ((Number) v).shortValue();
        } else if (type == float.class) {
            return ((Number) v).floatValue();
        } else if (type == double.class) {
            return ((Number) v).doubleValue();
        } else if (type == boolean.class) {
            // Only JSON true or false fit; a number or string throws ClassCastException.
            return (Boolean) v;
        } else if (type == String.class) {
            return (String) v;
        } else if (type.isEnum()) {
            return Enum.valueOf(type.asSubclass(Enum.class), (String) v);
        } else if (type == Bitmap.class) {
            // The string is a file path; the decoded picture is copied as an immutable ARGB_8888
            // bitmap.
            return BitmapFactory.decodeFile((String) v).copy(Bitmap.Config.ARGB_8888, false);
        } else if (type == View.class) {
            // A tag of a created view yields that view; any other text yields a new TextView
            // showing it.
            TextView text = new TextView(top());
            text.setText((String) v);
            return views.containsKey(v) ? views.get(v) : text;
        } else if (type == Location.class) {
            // Provider defaults to gps; a missing coordinate becomes NaN through optDouble.
            JSONObject o = (JSONObject) v;
            Location location = new Location(o.optString("provider", "gps"));
            location.setLatitude(o.optDouble("latitude"));
            location.setLongitude(o.optDouble("longitude"));
            return location;
        } else if (type.isInterface() && type.getSimpleName().equals(v)) {
            return printing(type, type.getSimpleName());
        } else if (type.isInstance(toJava(v)) && !(v instanceof String)) {
            return toJava(v);
        } else if (v instanceof JSONObject) {
            // a plain object (such as Camera.CameraInfo) from its public fields
            Object o = type.getConstructor().newInstance();
            // Each key must be a public field; its value is converted by the field's type, e.g.
            // {"facing":1} sets CameraInfo.facing to 1.
            for (Iterator<String> keys = ((JSONObject) v).keys(); keys.hasNext(); ) {
                String key = keys.next();
                type.getField(key).set(o, value(type.getField(key).getType(), ((JSONObject) v).opt(key)));
            }
            return o;
        }
        throw new IllegalArgumentException(v + " is no " + type);
    }

    /** JSON as the bridge hands it over: maps and arrays, numbers as Double. */
    static Object toJava(Object v) {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            // Keys and values alternate, the form JavaOnlyMap.of takes.
            List<Object> pairs = new ArrayList<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pairs.add(key);
                pairs.add(toJava(o.opt(key)));
            }
            // JavaOnlyMap.from(map) of React Native 0.73.6 throws: it hands the map on as one vararg
            return JavaOnlyMap.of(pairs.toArray());
        } else if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) v).length(); i++) {
                list.add(toJava(((JSONArray) v).opt(i)));
            }
            return JavaOnlyArray.from(list);
        } else if (v instanceof Number) {
            // Every number becomes a Double, e.g. 3 becomes 3.0; value() narrows it back for each
            // parameter.
            return ((Number) v).doubleValue();
        }
        // JSON null becomes Java null; strings and booleans pass unchanged.
        return v == JSONObject.NULL ? null : v;
    }

    /** What comes back, as JSON text. */
    public static String json(Object v) {
        return String.valueOf(toJson(v));
    }

    private static Object toJson(Object v) {
        // Bridge maps and arrays and Java arrays are first turned into Map and List, then rebuilt
        // below as JSONObject and JSONArray.
        if (v instanceof ReadableMap) {
            v = ((ReadableMap) v).toHashMap();
        } else if (v instanceof ReadableArray) {
            v = ((ReadableArray) v).toArrayList();
        } else if (v instanceof Object[]) {
            v = java.util.Arrays.asList((Object[]) v);
        } else if (v instanceof int[]) {
            v = java.util.Arrays.stream((int[]) v).boxed().collect(java.util.stream.Collectors.toList());
        }
        if (v instanceof Map) {
            JSONObject o = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                try {
                    // Keys become text; values are converted recursively.
                    o.put(String.valueOf(e.getKey()), toJson(e.getValue()));
                } catch (org.json.JSONException ex) {
                    // put throws only for a non-finite number such as NaN; that becomes an
                    // unchecked error.
                    throw new IllegalStateException(ex);
                }
            }
            return o;
        } else if (v instanceof List) {
            JSONArray a = new JSONArray();
            for (Object item : (List<?>) v) {
                a.put(toJson(item));
            }
            return a;
        } else if (v instanceof Bitmap) {
            // A bitmap prints only its size, e.g. "Bitmap 200x100".
            return "Bitmap " + ((Bitmap) v).getWidth() + "x" + ((Bitmap) v).getHeight();
        } else if (v == null) {
            return JSONObject.NULL;
        }
        // Numbers, booleans and strings stay JSON scalars; anything else prints by toString.
        return v instanceof Number || v instanceof Boolean || v instanceof String ? v : String.valueOf(v);
    }

    /** An implementation of the interface that prints every call made to it. */
    @SuppressWarnings("unchecked")
    <T> T printing(Class<T> type, String label) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // equals compares identity and hashCode uses the identity hash; toString, the last
                // Object method reaching here, gives the label.
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : label;
            }
            // Prints label, method and arguments, e.g. 'promise Module.method.resolve [...]'; a
            // method without arguments gets null args, printed as [].
            print(label + "." + method.getName() + " " + json(args == null ? new Object[0] : args));
            // Non-void methods get their type's zero value, so callers receive false, 0 or null.
            return zero(method.getReturnType());
        });
    }

    private static Object zero(Class<?> type) {
        // void and reference types give null, boolean false, float, double and long their own
        // typed zero, and the other primitives an int 0.
        return type == boolean.class ? false : type == void.class || !type.isPrimitive() ? null
                : type == float.class ? 0f : type == double.class ? 0d : type == long.class ? 0L : 0;
    }

    /** The bridge: JS modules print their calls, and every queue runs its work at once. */
    private CatalystInstance catalyst() {
        // One queue stands for every thread: runOnQueue runs the task inline and reports it
        // queued, callOnQueue runs the callable before returning its finished future, and each
        // is-query such as isOnThread answers true.
        MessageQueueThread now = (MessageQueueThread) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MessageQueueThread.class}, (proxy, method, args) -> {
                    if (method.getName().equals("runOnQueue")) {
                        ((Runnable) args[0]).run();
                        return true;
                    } else if (method.getName().equals("callOnQueue")) {
                        FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]);
                        task.run();
                        return task;
                    }
                    return method.getName().startsWith("is") ? (Object) true : zero(method.getReturnType());
                });
        ReactQueueConfiguration queues = (ReactQueueConfiguration) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ReactQueueConfiguration.class}, (proxy, method, args) -> now);
        return (CatalystInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CatalystInstance.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getReactQueueConfiguration")) {
                        return queues;
                    } else if (method.getName().equals("getJSModule")) {
                        // getJSModule returns a proxy that prints each call, e.g. an event emit
                        // prints 'js RCTDeviceEventEmitter.emit ["name",{...}]'.
                        return printing((Class<?>) args[0], "js " + ((Class<?>) args[0]).getSimpleName());
                    }
                    // Any other call gets a zero value; equals compares identity.
                    return method.getDeclaringClass() == Object.class && method.getName().equals("equals")
                            ? proxy == args[0] : zero(method.getReturnType());
                });
    }

    private Object web() throws Exception {
        // Built on first use on the screen then on top: a WebView whose loadUrl prints 'webview
        // url' instead of loading, passed with that screen to the bridge class's (Context,
        // WebView) constructor.
        if (web == null) {
            WebView page = new WebView(top()) {
                @Override
                public void loadUrl(String url) {
                    print("webview " + url);
                }
            };
            web = Class.forName("com.melvitix.powerenter.PEWebProxyBridge")
                    .getConstructor(Context.class, WebView.class).newInstance(top(), page);
        }
        return web;
    }

    private void createView(String tag, String name, JSONObject props) throws Exception {
        ViewManager manager = managers.get(name);
        // style is taken out of props: only its width and height size the layout, and the
        // remaining props go to updateProperties.
        JSONObject style = props.has("style") ? (JSONObject) props.remove("style") : new JSONObject();
        // The tag text, parsed as an int, is the view id given to the manager.
        View view = manager.createView(Integer.parseInt(tag), new ThemedReactContext(context, top()), null, null, null);
        views.put(tag, view);
        viewManagers.put(view, manager);
        if (root == null) {
            root = new LinearLayout(top());
            root.setOrientation(LinearLayout.VERTICAL);
            top().addContentView(root, new ViewGroup.LayoutParams(-1, -1));
        }
        // Style sizes are dp scaled by density, e.g. width 100 at density 2 gives 200 px; a
        // missing width fills the parent (-1) and a missing height wraps the content (-2).
        float density = app.getResources().getDisplayMetrics().density;
        root.addView(view, new LinearLayout.LayoutParams(style.has("width") ? (int) (style.getInt("width") * density) : -1,
                style.has("height") ? (int) (style.getInt("height") * density) : -2));
        manager.updateProperties(view, new ReactStylesDiffMap((ReadableMap) toJava(props)));
    }

    private void tap(View view, String[] part) {
        float x = part.length > 3 ? Float.parseFloat(part[2]) : view.getWidth() / 2f;
        float y = part.length > 3 ? Float.parseFloat(part[3]) : view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A down and an up at the same point, the up 50 ms later by event time, so the view sees
        // one short tap.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The top window of the top screen: its dialog when one shows, else the screen itself. */
    private View screen() {
        View view = top().getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs whose context unwraps to the top screen count; the last one found in
            // the list wins.
            if (dialog.isShowing() && activity(dialog.getContext()) == top()) {
                view = dialog.getWindow().getDecorView();
            }
        }
        return view;
    }

    private static Activity activity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around a dialog's activity, until
        // an Activity or a non-wrapper remains; null when no Activity is found.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    private void png(File file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // The bitmap matches the window's measured size, so the screen must be laid out first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View window = dialog.getWindow().getDecorView();
            // Shown dialogs of the top screen are drawn over the screen, each centred on it.
            if (dialog.isShowing() && activity(dialog.getContext()) == top()) {
                canvas.save();
                // E.g. a 1080x1920 screen and an 800x400 dialog give an offset of 140, 760.
                canvas.translate((decor.getWidth() - window.getWidth()) / 2f, (decor.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        print("png " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** Runs what the line left on the main looper and in background threads; opens started screens. */
    private void settle() throws Exception {
        // Idles the main looper five times with 20 ms sleeps between, so work that real background
        // threads post back within that time also runs.
        for (int i = 0; i < 5; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Each started intent is printed; one naming a component of this app is opened as a
            // new screen with that intent.
            print("intent " + intent.toUri(0));
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    screens.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                            .asSubclass(Activity.class), intent).setup());
                } catch (Throwable e) {
                    // A screen that fails to start is printed rather than thrown, so the script
                    // goes on.
                    print("screen " + intent.getComponent().getClassName() + " failed: " + e);
                }
            }
            // Lets the new screen's own startup posts run so activities it starts are picked up by
            // this same loop.
            shadowOf(getMainLooper()).idle();
        }
        // Pops finished screens from the top through pause, stop and destroy; index 0 stays.
        while (screens.size() > 1 && top().isFinishing()) {
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
    }
}
