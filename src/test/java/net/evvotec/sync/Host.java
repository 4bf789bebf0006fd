package net.evvotec.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.job.JobInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric, what Android itself does for the app: launch the manifest's
 * launcher activity through the package manager, run the work handed to JobScheduler and the
 * services started, and let the main looper deliver what background threads post.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> activities = new WeakHashMap<>();
    private static int startId;

    private Host() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the launcher activity, as the home screen does, on a device with its shared storage
     * mounted and once the app's content providers are up.
     */
    public static Activity launch() throws ClassNotFoundException, PackageManager.NameNotFoundException {
        PackageInfo app = context().getPackageManager().getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS);
        services.clear();
        HostJobScheduler.WORK.clear();
        storage();
        freshProcess();
        for (ProviderInfo provider : app.providers) {
            context().getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent resolves to, as the system does for another app's intent. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws ClassNotFoundException {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : context().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        activities.put(activity, controller);
        settle(200);
        return activity;
    }

    /** The user leaves the app with Home: the activity is paused and stopped. */
    public static void home(Activity activity) {
        activities.get(activity).pause().stop();
        settle(100);
    }

    /** The lifecycle of an activity {@link #start} started, for the system's pause/stop/restart. */
    public static ActivityController<? extends Activity> controller(Activity activity) {
        return activities.get(activity);
    }

    /** Runs the host for a while. */
    public static void settle(long millis) {
        settle(() -> false, millis);
    }

    /** Runs the host until the condition holds; false if it didn't within the time. */
    public static boolean settle(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            runServices();
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return done.getAsBoolean();
    }

    /** Runs the host, drawing the window as a display does (a pane slides only as it is drawn), until the condition holds. */
    public static boolean drawUntil(Activity activity, BooleanSupplier done, long timeoutMillis) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        return settle(() -> {
            root.draw(canvas);
            return done.getAsBoolean();
        }, timeoutMillis);
    }

    /** Hands the queued JobIntentService work, the due jobs and wall-clock alarms and the started service intents to their services. */
    public static void runServices() {
        runWork();
        android.app.job.JobScheduler scheduler = context().getSystemService(android.app.job.JobScheduler.class);
        for (Object[] due; (due = HostJobScheduler.nextDue(scheduler)) != null; ) {
            try {
                ((android.app.job.JobService) service(Class.forName(((JobInfo) due[0]).getService().getClassName())).get())
                        .onStartJob((android.app.job.JobParameters) due[1]);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf(context().getSystemService(android.app.AlarmManager.class));
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getType() <= android.app.AlarmManager.RTC && alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                service(Class.forName(intent.getComponent().getClassName())).withIntent(intent).startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        runWork();
    }

    /** JobIntentService work goes to its service as soon as it is enqueued, also the work services enqueue. */
    private static void runWork() {
        while (!HostJobScheduler.WORK.isEmpty()) {
            Object[] work = HostJobScheduler.WORK.remove(0);
            JobInfo job = (JobInfo) work[0];
            try {
                Service service = service(Class.forName(job.getService().getClassName())).get();
                Method handle = findMethod(service.getClass(), "onHandleWork");
                handle.setAccessible(true);
                handle.invoke(service, work[1]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(Class<?> type) {
        return services.computeIfAbsent(type, t -> Robolectric.buildService((Class<? extends Service>) t).create());
    }

    private static Method findMethod(Class<?> type, String name) throws NoSuchMethodException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Draws the activity's window into target/screenshots/<name>.png (needs @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * What a new process starts without: FileProvider's roots, read once a process, name the
     * directories of the run before, and WorkManager with its start-up initializer, when they hold
     * the run before's context, its job scheduler (Robolectric keeps library statics from test to test).
     */
    private static void freshProcess() {
        try {
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            for (String[] single : new String[][]{{"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
                    {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}, {"androidx.startup.AppInitializer", "sInstance"}}) {
                java.lang.reflect.Field instance = Class.forName(single[0]).getDeclaredField(single[1]);
                java.lang.reflect.Field owner = Class.forName(single[0]).getDeclaredField("mContext");
                instance.setAccessible(true);
                owner.setAccessible(true);
                if (instance.get(null) != null && owner.get(instance.get(null)) != context()) {
                    instance.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device's shared storage: mounted, with 1 GB free (Robolectric's reports it removed and full). */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 18, 1 << 18, 1 << 18);
    }
}
