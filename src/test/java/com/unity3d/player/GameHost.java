package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.igexin.sdk.GTIntentService;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.sdkserver.ZTSdkServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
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
 * calls given in -Dcalls, separated by ';': "method arg ..." on the screen in front (or the launcher
 * when that screen has no such method), "sdk.method arg ..." on the SDK.
 * It plays the user, the system and the other apps too: "press ok|cancel" on the dialog in front,
 * "click ID" on the view of that id name in the dialog or screen in front, "back" the back key,
 * "grant" / "deny" the pending permission request, "answer ok|cancel" the other app's or system
 * screen's answer to the last request for a result, "tap" on the newest notification, "push TEXT" as the
 * push server sends a message, "open URI" as the browser does, "broadcast ACTION
 * k=v,..." as another app does, "start CLASS k=v,..." as a plug-in hands a screen its extras.
 * An argument "k=v,k2=v2" fills a map or an object's setters; "a,b" fills a String[]; the listener,
 * the activity and empty maps are handed in where asked. After each call the main thread and
 * background work run for -Dsettle ms (1500); the screens and services the app starts are opened as
 * the system would, and a screen opened for a result hands it back when it closes. It prints each
 * return value, what the game receives ([Unity]), what the SDK's listener gets ([SDK]) and the
 * screens and services opened and closed ([host]).
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private final IZTListener listener = (what, errcode, data) ->
            System.out.println("[SDK] onFinished what=" + what + " errcode=" + errcode + " data=" + data);
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<Activity, Activity> starters = new HashMap<>();
    private final Map<Activity, Intent> requests = new HashMap<>();
    private Activity outsideStarter;
    private Intent outsideRequest;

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
            deviceFacts(app);
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            screens.add(Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup());
            server.pointSdkAtMe();
            // The server stand-in's settings, e.g. -Dserver.dailyLimitMinutes=1
            for (Field field : ZTSdkServer.class.getFields()) {
                String value = System.getProperty("server." + field.getName());
                if (value != null) field.setInt(server, Integer.parseInt(value));
            }
            System.out.println("[host] started " + app.getClass().getName() + " and " + launch.getComponent().getClassName());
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

    /** What a device has: the app's signature, an Android id, and a browser for web pages. */
    private static void deviceFacts(Context app) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01})};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3c2a1b0e9d8c7b");
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    private void call(String call) throws Exception {
        String[] words = call.split("\\s+");
        String name = words[0];
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
        Context app = RuntimeEnvironment.getApplication();
        switch (name) {
            case "press":
                Dialog dialog = ShadowDialog.getLatestDialog();
                int button = "ok".equals(args.isEmpty() ? "ok" : args.get(0)) ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
                boolean pressed = dialog instanceof AlertDialog && dialog.isShowing();
                if (pressed) {
                    ((AlertDialog) dialog).getButton(button).performClick();
                }
                System.out.println("[host] " + call + (pressed ? "" : ": no dialog in front"));
                return;
            case "click":
                int id = app.getResources().getIdentifier(args.get(0), "id", app.getPackageName());
                Dialog latest = ShadowDialog.getLatestDialog();
                View view = latest != null && latest.isShowing() ? latest.findViewById(id) : null;
                if (view == null) {
                    view = front().getWindow().getDecorView().findViewById(id);
                }
                System.out.println("[host] " + call + (view != null && view.performClick() ? "" : ": no such view to click"));
                return;
            case "grant":
            case "deny":
                for (int i = screens.size() - 1; i >= 0; i--) {
                    Activity screen = screens.get(i).get();
                    ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                    if (request != null) {
                        int[] results = new int[request.requestedPermissions.length];
                        if (name.equals("grant")) {
                            shadowOf(screen).grantPermissions(request.requestedPermissions);
                        } else {
                            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                        }
                        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                        System.out.println("[host] " + call + " " + Arrays.toString(request.requestedPermissions));
                        return;
                    }
                }
                System.out.println("[host] " + call + ": no permission asked");
                return;
            case "answer":
                // The other app or system screen answering the last request for a result.
                if (outsideStarter == null) {
                    System.out.println("[host] " + call + ": nothing asked");
                    return;
                }
                shadowOf(outsideStarter).receiveResult(outsideRequest,
                        "ok".equals(args.get(0)) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
                outsideStarter = null;
                break;
            case "push":
                // The push server sending the app a pass-through message: the push service starts
                // the app's message service with it.
                for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
                    if (GTIntentService.class.isAssignableFrom(Class.forName(info.name))) {
                        app.startService(new Intent().setClassName(app, info.name)
                                .putExtra("gt_event", "message").putExtra("gt_value", call.substring(name.length()).trim()));
                    }
                }
                break;
            case "tap":
                // The user tapping the newest notification.
                List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
                if (shown.isEmpty()) {
                    System.out.println("[host] " + call + ": no notification");
                    return;
                }
                shown.get(shown.size() - 1).contentIntent.send();
                break;
            case "open":
                app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(args.get(0)))
                        .addCategory(Intent.CATEGORY_BROWSABLE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "broadcast":
                app.sendBroadcast(extras(new Intent(args.get(0)).setPackage(app.getPackageName()), args, true));
                break;
            case "start":
                app.startActivity(extras(new Intent(app, Class.forName(args.get(0))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), args, false));
                break;
            case "back":
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                front().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            default:
                invoke(call, name, args);
                return;
        }
        System.out.println("[host] " + call);
    }

    /** The extras of "k=v,..." after the first argument, as text (or whole numbers as ints). */
    private static Intent extras(Intent intent, List<String> args, boolean numbers) throws Exception {
        if (args.size() > 1) {
            for (Map.Entry<?, ?> extra : ((Map<?, ?>) convert(Map.class, args.get(1))).entrySet()) {
                String value = (String) extra.getValue();
                if (numbers && value.matches("-?\\d{1,9}")) {
                    intent.putExtra((String) extra.getKey(), Integer.parseInt(value));
                } else {
                    intent.putExtra((String) extra.getKey(), value);
                }
            }
        }
        return intent;
    }

    private void invoke(String call, String name, List<String> args) throws Exception {
        List<Object> targets = new ArrayList<>();
        if (name.startsWith("sdk.")) {
            targets.add(IZTLibBase.getInstance());
            name = name.substring(4);
        } else {
            targets.add(front());
            targets.add(screens.get(0).get());
        }
        for (Object target : targets) {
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
            } else if (type.isInstance(front())) {
                values[i] = front();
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
            system();
        }
    }

    /**
     * As the system does: opens the app's screens that were started (a single-task or single-top one
     * that is open gets the intent; one that clears the task closes the others first), tells of other apps' ones, runs the services started, and hands
     * a closed screen's result to the screen that asked for it.
     */
    private void system() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(front()).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            Intent intent = started.intent;
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("[host] to another app: " + intent.toUri(0));
                if (started.requestCode >= 0) {
                    outsideStarter = front();
                    outsideRequest = intent;
                }
                continue;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> screen : screens) {
                    screen.get().finish();
                }
            }
            ActivityController<? extends Activity> open = null;
            for (ActivityController<? extends Activity> screen : screens) {
                if (screen.get().getClass().getName().equals(info.activityInfo.name) && !screen.get().isFinishing()
                        && info.activityInfo.launchMode != ActivityInfo.LAUNCH_MULTIPLE) {
                    open = screen;
                }
            }
            if (open != null) {
                open.newIntent(intent);
                System.out.println("[host] new intent to " + info.activityInfo.name + " " + intent.toUri(0));
                continue;
            }
            Activity starter = front();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
            screens.add(screen);
            if (started.requestCode >= 0) {
                starters.put(screen.get(), starter);
                requests.put(screen.get(), intent);
            }
            System.out.println("[host] opened " + info.activityInfo.name + " " + intent.toUri(0));
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo info = app.getPackageManager().resolveService(service, 0);
            if (info != null && info.serviceInfo.packageName.equals(app.getPackageName())) {
                Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class), service)
                        .create().startCommand(0, 1);
                System.out.println("[host] started service " + info.serviceInfo.name);
            }
        }
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            Activity closed = screen.get();
            if (closed.isFinishing() && screens.size() > 1) {
                screens.remove(screen);
                System.out.println("[host] closed " + closed.getClass().getName());
                Activity starter = starters.remove(closed);
                if (starter != null) {
                    shadowOf(starter).receiveResult(requests.remove(closed),
                            shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
                }
            }
        }
    }
}
