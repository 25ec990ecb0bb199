/*
 * Drives the app inside Robolectric the way a launcher would. The package's launch intent is
 * resolved, and each started screen is built and set up. The main looper is then idled, and the
 * visible texts of its view tree are printed beside its class name. The intent that screen itself
 * started becomes the next one, so the loop walks the chain of screens until one starts nothing.
 */
package com.pritarix.citizens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: Robolectric is the app's host here. Starts the stub backend (AppHost), launches the launcher screen
 * as the home screen does, follows each screen the app starts and prints its class and the texts it shows.
 * Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppHost {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("backend: " + backend.host());
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (next != null) {
            Activity screen = Robolectric.buildActivity(screenClass(next), next).setup().get();
            // Four seconds of simulated time let delayed messages posted during setup run before
            // the texts are read or the next started activity is taken.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println(screen.getClass().getName() + ":" + texts);
            // Taking the next started activity removes it from the queue; null ends the walk.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screenClass(Intent intent) {
        try {
            // Needs an explicit intent, since only that carries a component class name.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Walks depth first; a view that is not VISIBLE hides its whole subtree. An empty TextView,
     * buttons and edit fields included, falls back to its hint.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
