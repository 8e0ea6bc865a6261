package com.jalvavo.speedtest.netmaster;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import localserver.LocalServer;

/**
 * The start command (README): starts the local replacement server (stubs/server), seeds the device state of stubs/device.json (or -Ddevice=FILE), boots
 * the app from its launcher activity under Robolectric and plays the steps given in -Dsteps,
 * space-separated: tap:ID, type:ID=TEXT (use _ for a space), enter:ID (the keyboard's action key),
 * text:TEXT and hold:TEXT (tap or long-press what shows TEXT, e.g. a list row), swipe:ID=DX,DY
 * (pixels), menu:ID (an options-menu item), broadcast:ACTION (e.g. android.intent.action.SCREEN_ON),
 * wait:MS (wall-clock time), back, home (the Home key). After the launch (the splash), the start and
 * each step it prints the visible texts, new toasts and notifications, and saves a screenshot under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = Device.Traffic.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        LocalServer.start();
        Device.seed(System.getProperty("device", "stubs/device.json"));
        Device device = Device.launch();
        int n = 0;
        show(device, n, "launch");
        device.settle(3000);
        show(device, ++n, "start");
        String steps = System.getProperty("steps", "").trim();
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\s+")) {
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("tap:")) {
                device.tap(arg);
            } else if (step.startsWith("type:")) {
                device.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1).replace('_', ' '));
            } else if (step.startsWith("text:") || step.startsWith("hold:")) {
                device.tapText(arg.replace('_', ' '), step.startsWith("hold:"));
            } else if (step.startsWith("enter:")) {
                device.enter(arg);
            } else if (step.startsWith("swipe:")) {
                String[] by = arg.substring(arg.indexOf('=') + 1).split(",");
                device.swipe(arg.substring(0, arg.indexOf('=')), Integer.parseInt(by[0]), Integer.parseInt(by[1]));
            } else if (step.startsWith("broadcast:")) {
                device.broadcast(arg);
            } else if (step.startsWith("menu:")) {
                device.menu(arg);
            } else if (step.startsWith("wait:")) {
                device.pass(Long.parseLong(arg));
            } else if (step.equals("back")) {
                device.back();
            } else if (step.equals("home")) {
                device.home();
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
            show(device, ++n, step);
        }
    }

    private static void show(Device device, int n, String step) throws Exception {
        File shot = new File("target/screens/" + String.format("%02d", n) + ".png");
        device.screenshot(shot);
        System.out.println("== " + step + " -> " + device.current().getClass().getSimpleName()
                + " (screenshot " + shot.getPath() + ")");
        for (String text : device.texts()) {
            System.out.println("   " + text);
        }
        for (android.content.Intent intent : device.external) {
            System.out.println("   [opened outside the app] " + intent);
        }
        device.external.clear();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("   [toast] " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        lastToast = toast;
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : Shadows.shadowOf(manager).getAllNotifications()) {
            if (shown.add(notification)) {
                System.out.println("   [notification] " + notificationTexts(notification));
            }
        }
    }

    /** The texts a notification shows: its title and text, or those of its custom layout. */
    private static List<String> notificationTexts(Notification notification) {
        List<String> texts = new ArrayList<>();
        if (notification.contentView != null) {
            FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
            View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), parent);
            collectTexts(view, texts);
        } else {
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static android.widget.Toast lastToast;
    private static final Set<Notification> shown = new HashSet<>();
}
