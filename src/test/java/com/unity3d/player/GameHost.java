package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.sdkserver.ZTSdkServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's part, for the start command: starts the app as the device does (the manifest's
 * application, then the launcher), with the SDK's hosts on the local server stand-in, and makes the
 * calls given in -Dcalls, separated by ';': "method arg ..." on the running activity, "sdk.method
 * arg ..." on the SDK, "press ok|cancel" on the dialog in front, "back" on the screen in front,
 * "click ID" on the view of that id name in the screen in front.
 * It plays the other apps too: "open URI" as the browser does, "broadcast ACTION" as another app
 * does, "start CLASS k=v,..." as a plug-in hands a screen its extras. An argument "k=v,k2=v2" fills a
 * map or an object's setters; "a,b" fills a String[]; the listener, the activity and empty maps are
 * handed in where asked. After each call the main thread and background work run for -Dsettle ms
 * (1500), and the screens the app starts are opened as the system would. It prints each return
 * value, what the game receives ([Unity]), what the SDK's listener gets ([SDK]) and the screens
 * opened and closed ([host]).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private final IZTListener listener = (what, errcode, data) ->
            System.out.println("[SDK] onFinished what=" + what + " errcode=" + errcode + " data=" + data);
    private Activity activity;
    private final List<Activity> screens = new ArrayList<>();

    /** As on a device, services the app binds are created and bound. */
    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void run() throws Exception {
        ZTSdkServer server = ZTSdkServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            // The device's browser, which the host plays: web pages go to it.
            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
            IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
            web.addCategory(Intent.CATEGORY_DEFAULT);
            web.addDataScheme("https");
            web.addDataScheme("http");
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            server.pointSdkAtMe();
            // The server stand-in's settings, e.g. -Dserver.dailyLimitMinutes=1
            for (Field field : ZTSdkServer.class.getFields()) {
                String value = System.getProperty("server." + field.getName());
                if (value != null) field.setInt(server, Integer.parseInt(value));
            }
            screens.add(activity);
            System.out.println("[host] started " + app.getClass().getName() + " and " + activity.getClass().getName());
            settle();
            for (String call : System.getProperty("calls", "").split(";")) {
                if (!call.trim().isEmpty()) {
                    call(call.trim());
                    settle();
                }
            }
        } finally {
            server.stop();
        }
    }

    private void call(String call) throws Exception {
        String[] words = call.split("\\s+");
        String name = words[0];
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
        if (name.equals("click")) {
            Activity front = screens.get(screens.size() - 1);
            View view = front.getWindow().getDecorView().findViewById(
                    front.getResources().getIdentifier(args.get(0), "id", front.getPackageName()));
            System.out.println("[host] " + call + (view != null && view.performClick() ? "" : ": no such view to click"));
            return;
        }
        if (name.equals("open") || name.equals("broadcast") || name.equals("start") || name.equals("back")) {
            Context app = RuntimeEnvironment.getApplication();
            if (name.equals("open")) {
                app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (name.equals("broadcast")) {
                app.sendBroadcast(new Intent(args.get(0)).setPackage(app.getPackageName()));
            } else if (name.equals("start")) {
                Intent intent = new Intent(app, Class.forName(args.get(0))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (args.size() > 1) {
                    for (Map.Entry<?, ?> extra : ((Map<?, ?>) convert(Map.class, args.get(1))).entrySet()) {
                        intent.putExtra((String) extra.getKey(), (String) extra.getValue());
                    }
                }
                app.startActivity(intent);
            } else {
                Activity front = screens.get(screens.size() - 1);
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            System.out.println("[host] " + call);
            return;
        }
        if (name.equals("press")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            int button = "ok".equals(args.isEmpty() ? "ok" : args.get(0)) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(button).performClick();
                System.out.println("[host] " + call);
            } else {
                System.out.println("[host] " + call + ": no dialog in front");
            }
            return;
        }
        Object target = activity;
        if (name.startsWith("sdk.")) {
            target = IZTLibBase.getInstance();
            name = name.substring(4);
        }
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                Object[] values = values(method.getParameterTypes(), args);
                if (values != null) {
                    Object result = method.invoke(target, values);
                    System.out.println("[host] " + call + (method.getReturnType() == void.class ? "" : " -> " + show(result)));
                    return;
                }
            }
        }
        System.out.println("[host] " + call + ": no public method " + name + " taking " + args.size() + " arguments");
    }

    /** The arguments for these parameter types, or null when the given words don't fit them. */
    private Object[] values(Class<?>[] types, List<String> args) throws Exception {
        Object[] values = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            if (type == IZTListener.class) {
                values[i] = listener;
            } else if (type.isInstance(activity)) {
                values[i] = activity;
            } else if (next < args.size()) {
                values[i] = convert(type, args.get(next++));
            } else if (Map.class.isAssignableFrom(type)) {
                values[i] = new HashMap<String, Object>();
            } else {
                return null;
            }
        }
        return next == args.size() ? values : null;
    }

    private static Object convert(Class<?> type, String word) throws Exception {
        if (type == String.class) return word;
        if (type == int.class || type == Integer.class) return Integer.parseInt(word);
        if (type == long.class || type == Long.class) return Long.parseLong(word);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
        if (type == float.class) return Float.parseFloat(word);
        if (type == double.class) return Double.parseDouble(word);
        if (type == String[].class) return word.isEmpty() ? new String[0] : word.split(",");
        Map<String, String> pairs = new HashMap<>();
        for (String pair : word.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) pairs.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        if (Map.class.isAssignableFrom(type)) return pairs;
        Object object = type.getConstructor().newInstance();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            String setter = "set" + Character.toUpperCase(pair.getKey().charAt(0)) + pair.getKey().substring(1);
            for (Method method : type.getMethods()) {
                if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                    method.invoke(object, convert(method.getParameterTypes()[0], pair.getValue()));
                    break;
                }
            }
        }
        return object;
    }

    private static String show(Object result) {
        if (result instanceof byte[]) return ((byte[]) result).length + " bytes";
        if (result instanceof Object[]) return Arrays.toString((Object[]) result);
        return String.valueOf(result);
    }

    private void settle() throws Exception {
        long steps = Long.getLong("settle", 1500) / 100;
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            openStartedScreens();
        }
    }

    /** As the system does: opens the app's screens that were started, tells of other apps' ones. */
    private void openStartedScreens() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
                screens.add(screen);
                System.out.println("[host] opened " + info.activityInfo.name + " " + intent.toUri(0));
            } else {
                System.out.println("[host] to another app: " + intent.toUri(0));
            }
        }
        for (Activity screen : new ArrayList<>(screens)) {
            if (screen.isFinishing() && screens.size() > 1) {
                screens.remove(screen);
                System.out.println("[host] closed " + screen.getClass().getName());
            }
        }
    }
}
