/*
 * Calls ContentModule, AdModule and MockedAdModule without a JavaScript engine. jsValue backs the
 * bridge's ReadableArray and WritableMap interfaces with dynamic proxies over a plain Java map or
 * list. ShadowArguments makes Arguments.createMap return such a proxy, so any map a module builds
 * can be read back in the asserts. The context's getJSModule returns a proxy that records each
 * call's argument array in events, so emitted events are checked as pairs of a name and a payload.
 * dropSingletons clears the session and content host singletons after each test.
 */
package com.dradatro.android.content.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.dradatro.android.content.react.ui.ReactActivity;
import com.dradatro.android.heartrate.activities.HrLoginActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.ContentHost;
import app.core.ServerApi;
import app.core.UserSession;

/**
 * The native modules, called as the React bridge calls them (its JavaScript engine ships only for
 * phones). Events to the content are recorded; the bridge's maps, native too, are Java maps here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeModulesTest.ShadowArguments.class)
public class NativeModulesTest {

    /** A bridge map or array kept in Java. */
    @SuppressWarnings("unchecked")
    static <T> T jsValue(Class<T> type, final Map<String, Object> map, final List<Object> list) {
        // The proxy dispatches on the method name alone. size and keySetIterator are checked first
        // because they take no arguments, so args is null for them. Any put* call stores args[1]
        // under the string key, or null for a one-argument put. Every other call looks up its
        // first argument, as a list index when it is an Integer and as a map key otherwise.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("size")) return list.size();
            if (name.equals("keySetIterator")) {
                final Iterator<String> keys = map.keySet().iterator();
                return new ReadableMapKeySetIterator() {
                    public boolean hasNextKey() { return keys.hasNext(); }
                    public String nextKey() { return keys.next(); }
                };
            }
            // put calls are handled before the lookup below, so a put never tries to read the
            // value it is about to store.
            if (name.startsWith("put")) { map.put((String) args[0], args.length > 1 ? args[1] : null); return null; }
            Object value = args[0] instanceof Integer ? list.get((Integer) args[0]) : map.get(args[0]);
            // The answer comes from containsKey, so a key stored with a null value still counts as
            // present.
            if (name.equals("hasKey")) return map.containsKey(args[0]);
            // Strings report String, Doubles report Number, and everything else reports Map. For
            // example, in the openScreen test "count" (3.0) is a Number and "measurement" (a
            // proxy) is a Map, which is how a nested map gets recognised.
            if (name.equals("getType")) return value instanceof String ? ReadableType.String
                    : value instanceof Double ? ReadableType.Number : ReadableType.Map;
            return value;
        });
    }

    @Implements(Arguments.class)
    public static class ShadowArguments {
        @Implementation
        protected static WritableMap createMap() {
            // Each call gets its own fresh LinkedHashMap, so maps built by the modules keep their
            // keys in insertion order.
            return jsValue(WritableMap.class, new LinkedHashMap<String, Object>(), null);
        }
    }

    /**
     * Each entry is the argument array of one call on a JS module proxy. For an event emit, index
     * 0 is the event name and index 1 is the payload, as the ad test reads them.
     */
    private final List<Object[]> events = new ArrayList<>();

    private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication()) {
        @Override
        public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
            // Every JS module interface requested gets a recording proxy. It returns null, which
            // suits the void methods the modules call.
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                events.add(args);
                return null;
            }));
        }
    };

    /** The session and the content host (its screen, its callbacks) go with this test's application. */
    @After
    public void dropSingletons() throws Exception {
        // Reset through reflection so that the next getInstance builds fresh instances bound to
        // the next test's application.
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(ContentHost.class, "instance", null);
    }

    private static ReadableArray array(Object... values) {
        return jsValue(ReadableArray.class, null, Arrays.asList(values));
    }

    @Test
    public void openScreenStartsReactActivityWithItsExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is read from this activity's shadow, so openScreen has to start the
        // screen through the host's activity.
        ContentHost.getInstance().activity = activity;
        Map<String, Object> nested = new LinkedHashMap<>();
        nested.put("id", "m1");
        Map<String, Object> options = new LinkedHashMap<>();
        options.put("count", 3.0);
        options.put("measurement", jsValue(WritableMap.class, nested, null));

        // The options map comes out as the navigationArgs Bundle: the Number 3.0 becomes a double
        // and the nested map becomes a nested Bundle, as the asserts below check.
        new ContentModule(context, ContentHost.getInstance()).openScreen("measurementDetail", jsValue(WritableMap.class, options, null));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReactActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("measurementDetail", started.getStringExtra("screenName"));
        Bundle args = started.getBundleExtra("navigationArgs");
        assertEquals(3.0, args.getDouble("count"), 0);
        assertEquals("m1", args.getBundle("measurement").getString("id"));
    }

    @Test
    public void userAuthErrorFromAContentScreenLogsOutAndOpensTheLogin() {
        UserSession.getInstance().userId.set(7L);
        UserSession.getInstance().loginType.set(1);
        ServerApi.setSessionToken("token");
        // A content screen is built first because the login activity is looked for among the
        // activities this screen started.
        ReactActivity screen = Robolectric.buildActivity(ReactActivity.class, new Intent().putExtra("screenName", "feed")).setup().get();

        new ContentModule(context, ContentHost.getInstance()).onUserAuthError();

        assertFalse(UserSession.getInstance().isAnyLoginConnected());
        assertNull(ServerApi.getSessionToken());
        assertEquals(HrLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adRequestEndsInLoadingErrorAndMockedModuleAnswersWithAnAd() throws Exception {
        // Here each of the two ad unit ids produces its own onNativeAdLoadingError event, in the
        // order the ids were given.
        new AdModule(context).requestNativeCustomTemplateAds("feed", array("/1/feed_top", "/1/feed_bottom"));

        assertEquals(2, events.size());
        assertEquals("onNativeAdLoadingError", events.get(0)[0]);
        assertEquals("/1/feed_top", ((WritableMap) events.get(0)[1]).getString("adUnitId"));
        assertEquals("/1/feed_bottom", ((WritableMap) events.get(1)[1]).getString("adUnitId"));

        events.clear();
        new MockedAdModule(context).requestNativeAds(array("x"));
        // MockedAdModule answers asynchronously. The loop polls up to 500 times at 10 ms (about 5
        // s) and idles the main looper each round so results posted there get delivered. It stops
        // at the first recorded event.
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("onNativeAdLoaded", events.get(0)[0]);
        WritableMap ad = (WritableMap) events.get(0)[1];
        // The mocked ad carries one of three ids, so the assert accepts any of them.
        assertTrue(Arrays.asList("123", "456", "789").contains(ad.getString("id")));
        assertTrue(ad.getString("headline").length() > 0);
        assertTrue(ad.getMap("extras").hasKey("showCta"));
    }
}
