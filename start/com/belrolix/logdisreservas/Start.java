package com.belrolix.logdisreservas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import standins.BookingServer;
import standins.StandIns;

/**
 * The app's start on its host, Robolectric: the stand-in services on 127.0.0.1, then the host's
 * part of a phone (the manifest's permissions, granted at install for target SDK 22, a GPS fix on
 * the Malecón of Guayaquil and an IMEI), then the manifest's LAUNCHER activity as Android starts
 * it. It prints what the map screen shows. The tests use the same host.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static final double LAT = -2.1925, LNG = -79.8797;
    public static final String IMEI = "356938035643809";

    /** Starts the stand-ins and does the host's part; gives the booking service's dispatcher side. */
    public static BookingServer host() throws Exception {
        BookingServer booking = StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return booking;
    }

    private static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Starts the activity of the intent, as Android does with the one an activity or service starts. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        opened.add(controller);
        return (T) controller.setup().get();
    }

    /** Closes every activity still open, as Android does when the app's task goes away. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        opened.clear();
    }

    /** Opens the next activity that the app started. */
    public static <T extends Activity> T next() throws Exception {
        return open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Runs the main looper while the app's background work goes on, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("The app did not get there in 20 s");
    }

    /** Delivers a push to this phone as GCM does, when it is for this phone's registration id, and runs the service that the receiver starts. */
    public static void deliver(BookingServer.Push push) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (push.to == null || !push.to.equals(GlobalVars.getInstance().getStringParam(app, "REG_ID"))) return;
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        for (Map.Entry<String, String> extra : push.data.entrySet()) gcm.putExtra(extra.getKey(), extra.getValue());
        app.sendBroadcast(gcm);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(started.getComponent().getClassName()).asSubclass(IntentService.class);
            ServiceController<? extends IntentService> service = Robolectric.buildService(type, started).create();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service.get(), started);
            service.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        host();
        Application app = RuntimeEnvironment.getApplication();
        Activity mapa = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        final TextView status = (TextView) mapa.findViewById(R.id.text_status);
        final Button solicitar = (Button) mapa.findViewById(R.id.btn_solicitar);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return solicitar.getText().toString().equals("SOLICITAR TAXI");
            }
        });
        System.out.println("Pantalla del mapa: " + status.getText() + " | SOLICITAR TAXI "
                + (solicitar.isEnabled() ? "habilitado" : "deshabilitado"));
    }
}
