package net.evvotec.sync.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Implementation of Service,
 * running each incoming request on a background thread and maintaining queue of incoming requests
 */
public abstract class BackgroundService extends Service {
    private String name;
    private volatile Looper looper;
    private volatile BackgroundServiceHandler handler;

    public BackgroundService(String name) {
        this.name = name;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One thread per service instance, so intents are handled one at a time, in arrival order.
        HandlerThread thread = new HandlerThread("BackgroundService[" + name + "]");
        thread.start();

        looper = thread.getLooper();
        handler = new BackgroundServiceHandler(this, looper);
    }

    @Override
    public void onDestroy() {
        // Quitting the looper drops intents not yet handled.
        looper.quit();
    }

    /**
     * Method called on Service start (startService() received on client-side).
     * @param intent passed to startService()
     * @param startId unique ID of request
     */
    @Override
    public void onStart(Intent intent, int startId) {
        // arg1 carries startId and obj the intent.
        Message msg = handler.obtainMessage();
        msg.arg1 = startId;
        msg.obj = intent;
        handler.sendMessage(msg);
    }

    /**
     * Method called on Service start (startService() received on client-side).
     * @param intent passed to startService()
     * @param flags start flags
     * @param startId unique ID of request
     */
    @Override
    @SuppressWarnings("UnusedDeclaration")
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        // If the process is killed, the system does not restart the service just to resume.
        return START_NOT_STICKY;
    }

    /**
     * Invoked from threads.
     * @param intent to handle
     */
    protected abstract void handleIntent(Intent intent);
}
