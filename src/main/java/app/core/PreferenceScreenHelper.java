/*
 * Reaches PreferenceManager methods by name through reflection, so the manager's screen can be
 * read and set and lifecycle events forwarded to it from code outside the framework's own
 * preference fragment. Every call goes through invoke, which looks up the method, opens it and
 * wraps any failure.
 */
package app.core;

import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.lang.reflect.Method;

/**
 * Reaches the PreferenceManager members that only the framework's own PreferenceFragment may call
 * (package-private there), so that a support-library fragment can host preferences.
 */
public final class PreferenceScreenHelper
{
    /**
     * The manager's current screen: the one the inflated XML was set into, or null before that.
     */
    public static PreferenceScreen createScreen(PreferenceManager preferenceManager)
    {
        return (PreferenceScreen) invoke(preferenceManager, "getPreferenceScreen", new Class[0]);
    }

    public static void setScreen(PreferenceManager preferenceManager, PreferenceScreen preferenceScreen)
    {
        invoke(preferenceManager, "setPreferences", new Class[] {PreferenceScreen.class}, preferenceScreen);
    }

    /**
     * Calls one of the manager's lifecycle dispatchers, e.g. "dispatchActivityStop".
     */
    public static void dispatch(PreferenceManager preferenceManager, String methodName)
    {
        invoke(preferenceManager, methodName, new Class[0]);
    }

    private static Object invoke(PreferenceManager preferenceManager, String methodName, Class[] parameterTypes, Object... arguments)
    {
        try
        {
            // getDeclaredMethod finds only methods declared on PreferenceManager itself, whatever
            // their access, with exactly these parameter types.
            Method method = PreferenceManager.class.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method.invoke(preferenceManager, arguments);
        }
        catch (Exception e)
        {
            // A failed lookup or access, or an exception thrown by the called method, comes out as
            // one unchecked exception naming the method.
            throw new IllegalStateException("PreferenceManager." + methodName + " failed", e);
        }
    }
}
