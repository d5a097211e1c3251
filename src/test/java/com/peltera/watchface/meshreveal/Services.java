package com.peltera.watchface.meshreveal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the part of Android in starting the app's services: Robolectric only records startService.
 */
public class Services {

    /** The last recorded start of the given service, dropping all recorded starts; null when none. */
    public static Intent lastStarted(Class<? extends Service> service) {
        Intent intent;
        Intent last = null;
        // getNextStartedService takes each start off the queue, so starts of other services are
        // dropped too.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                last = intent;
            }
        }
        return last;
    }

    public static <T extends Service> T run(Class<T> service, Intent intent) {
        // startId 1 is the one WeatherService passes to stopSelf(startId).
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    /** Runs the main looper until the service stops itself. */
    public static void waitUntilStopped(Service service) throws InterruptedException {
        // About 10 s at most. Idling the main looper runs the posts that call stopSelf.
        for (int i = 0; i < 1000 && !shadowOf(service).isStoppedBySelf(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!shadowOf(service).isStoppedBySelf()) {
            throw new AssertionError(service + " did not stop");
        }
    }
}
