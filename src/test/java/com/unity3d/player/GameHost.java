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
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.hardware.Camera;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.igexin.sdk.GTIntentService;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.SdkTestBase;
import com.quadania.sdkserver.ZTSdkServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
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
 * "click ID" on the view of that id name in the dialog or screen in front, "type ID TEXT" into that
 * field, "choose N" the item of the list dialog in front, "back" the back key,
 * "grant" / "deny" the pending permission request, "answer ok|cancel" the other app's or system
 * screen's answer to the last one started, "pick W H" a picture picked in the gallery, "scan TEXT" a
 * QR code shown to the camera, "tap" on the newest notification, "push TEXT" as the
 * push server sends a message, "open URI" as the browser does, "broadcast ACTION
 * k=v,..." as another app does, "start CLASS k=v,..." as a plug-in hands a screen its extras,
 * "file NAME N" the game saving a file in its folder, "wait D" the clock running on (2m, 30s).
 * -Dlaunch=URI starts the app from a link. In a call, {files} is the app's folder, {sms} the last
 * SMS code shown and {state} the state of the last link to another app that carries one. An argument "k=v,k2=v2" fills a map or an object's setters; "a,b" fills a String[]; the listener,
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
    private Activity asker;
    private Intent asked;
    private ZTSdkServer server;
    private final Map<String, String> smsShown = new HashMap<>();
    private String lastSms = "";
    private String lastState = "";
    private int reports;

    /** As on a device, services the app binds are created and bound. */
    @BeforeClass
    public static void bindRealServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Test
    public void run() throws Exception {
        server = ZTSdkServer.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            deviceFacts(app);
            // From the launcher, or from a link (-Dlaunch=URI) as the browser opens it.
            String link = System.getProperty("launch");
            Intent launch = link == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            String first = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
            screens.add(Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class), launch).setup());
            server.pointSdkAtMe();
            // The server stand-in's settings, e.g. -Dserver.dailyLimitMinutes=1, -Dserver.gifts=welcome,vip
            for (Field field : ZTSdkServer.class.getFields()) {
                String value = System.getProperty("server." + field.getName());
                if (value != null) field.set(server, field.getType() == int.class ? Integer.valueOf(value) : value);
            }
            System.out.println("[host] started " + app.getClass().getName() + " and " + first);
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

    /**
     * What a device has: the app's signature and install time, an Android id, a browser for web
     * pages, the system's chooser (to the gallery) and its media store, which tells where a file landed.
     */
    private static void deviceFacts(Context app) throws Exception {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(new byte[]{0x30, 0x03, 0x02, 0x01, 0x01})};
        info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "4f3c2a1b0e9d8c7b");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        web.addDataScheme("http");
        otherApp(app, "org.example.browser/.Main", web);
        IntentFilter chooser = new IntentFilter(Intent.ACTION_CHOOSER);
        chooser.addCategory(Intent.CATEGORY_DEFAULT);
        otherApp(app, "android/com.android.internal.app.ChooserActivity", chooser);
        UnityGameActivityScreensTest.MediaProvider media = Robolectric.setupContentProvider(
                UnityGameActivityScreensTest.MediaProvider.class, MediaStore.AUTHORITY);
        shadowOf(app.getContentResolver()).registerOutputStreamSupplier(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "1"),
                () -> new ByteArrayOutputStream() {
                    @Override
                    public void close() {
                        System.out.println("[host] media store: " + media.inserted.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) + "/"
                                + media.inserted.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ", " + size() + " bytes");
                    }
                });
    }

    private static void otherApp(Context app, String component, IntentFilter filter) {
        ComponentName name = ComponentName.unflattenFromString(component);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    private Activity front() {
        return screens.get(screens.size() - 1).get();
    }

    private void call(String call) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        call = call.replace("{files}", app.getExternalFilesDir(null).getPath()).replace("{sms}", lastSms).replace("{state}", lastState);
        String[] words = call.split("\\s+");
        String name = words[0];
        List<String> args = new ArrayList<>(Arrays.asList(words).subList(1, words.length));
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
                View view = view(args.get(0));
                System.out.println("[host] " + call + (view != null && view.performClick() ? "" : ": no such view to click"));
                return;
            case "type":
                View field = view(args.get(0));
                String[] typed = call.split("\\s+", 3);
                if (field instanceof TextView) {
                    ((TextView) field).setText(typed.length > 2 ? typed[2] : "");
                    smsShown.putIfAbsent(((TextView) field).getText().toString(), "");
                }
                System.out.println("[host] " + call + (field instanceof TextView ? "" : ": no such field"));
                return;
            case "choose":
                AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
                boolean listed = list != null && list.isShowing() && shadowOf(list).getItems() != null;
                if (listed) {
                    shadowOf(list).clickOnItem(Integer.parseInt(args.get(0)));
                }
                System.out.println("[host] " + call + (listed ? "" : ": no list in front"));
                return;
            case "grant":
            case "deny":
                // The system's permission screen answering the pending request.
                if (asked == null) {
                    System.out.println("[host] " + call + ": no permission asked");
                    return;
                }
                String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                if (name.equals("grant")) {
                    shadowOf((Application) app).grantPermissions(names);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                shadowOf(asker).receiveResult(asked, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                asked = null;
                System.out.println("[host] " + call + " " + Arrays.toString(names));
                return;
            case "answer":
                answer(call, "ok".equals(args.get(0)), new Intent());
                return;
            case "pick":
                // The user picking in the gallery a picture that the host makes, a plain one of W x H.
                answer(call, true, new Intent().setData(Uri.fromFile(
                        SdkTestBase.picture(app, Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1))))));
                return;
            case "scan":
                // The camera showing the scanner in front a QR code of TEXT: a preview frame to its callback.
                if (!(front() instanceof Camera.PreviewCallback)) {
                    System.out.println("[host] " + call + ": no camera in use");
                    return;
                }
                Camera.Size size = Camera.open().getParameters().getPreviewSize();
                ((Camera.PreviewCallback) front()).onPreviewFrame(ShellTestBase.qrFrame(call.substring(name.length()).trim(), size.width, size.height), null);
                break;
            case "file":
                // The game saving a file of N bytes in its folder, {files}.
                Files.write(new File(app.getExternalFilesDir(null), args.get(0)).toPath(), new byte[Integer.parseInt(args.get(1))]);
                break;
            case "wait":
                // The device's clock running on by D (e.g. 2m, 30s), in steps of a second.
                settle(Duration.parse("PT" + args.get(0).toUpperCase()).getSeconds(), Duration.ofSeconds(1), 20);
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
                Notification newest = shown.get(shown.size() - 1);
                newest.contentIntent.send();
                System.out.println("[host] " + call + " " + newest.extras.getCharSequence(Notification.EXTRA_TITLE));
                return;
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

    /**
     * The other app or system screen answering the last one started: the screen-capture consent
     * carries its projection token; allowing installs in the settings lets the app install.
     */
    private void answer(String call, boolean ok, Intent data) {
        Context app = RuntimeEnvironment.getApplication();
        if (outsideRequest == null) {
            System.out.println("[host] " + call + ": nothing asked");
            return;
        }
        if (ok && ((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().filterEquals(outsideRequest)) {
            data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
        }
        if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(outsideRequest.getAction())) {
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(ok);
        }
        if (outsideStarter != null) {
            shadowOf(outsideStarter).receiveResult(outsideRequest, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        }
        outsideRequest = null;
        System.out.println("[host] " + call);
    }

    /** The view of that id name in the dialog in front, or else in the screen in front. */
    private View view(String idName) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog latest = ShadowDialog.getLatestDialog();
        View view = latest != null && latest.isShowing() ? latest.findViewById(id) : null;
        return view != null ? view : front().getWindow().getDecorView().findViewById(id);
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
        settle(Long.getLong("settle", 1500) / 100, Duration.ofMillis(100), 100);
    }

    /** Runs the main thread's clock on by steps, giving background work sleepMs of real time each. */
    private void settle(long steps, Duration step, long sleepMs) throws Exception {
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(sleepMs);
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
                if (intent.getData() != null && intent.getData().isHierarchical() && intent.getData().getQueryParameter("state") != null) {
                    lastState = intent.getData().getQueryParameter("state");
                }
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    asker = front();
                    asked = intent;
                } else {
                    outsideStarter = started.requestCode >= 0 ? front() : null;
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
        // The phone: each SMS code the server stand-in sends to a number the user typed; its accepted reports.
        for (Map.Entry<String, String> phone : smsShown.entrySet()) {
            String code = server.smsSentTo(phone.getKey());
            if (code != null && !code.equals(phone.getValue())) {
                phone.setValue(lastSms = code);
                System.out.println("[host] SMS to " + phone.getKey() + ": code " + code);
            }
        }
        while (server.feedbacks.size() > reports) {
            System.out.println("[host] the server got feedback " + server.feedbacks.get(reports++));
        }
    }
}
