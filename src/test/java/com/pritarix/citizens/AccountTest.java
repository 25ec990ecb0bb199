package com.pritarix.citizens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritarix.citizens.ui.LoginActivity;
import com.pritarix.citizens.ui.MainActivity;
import com.pritarix.citizens.ui.WelcomActivity;

import org.junit.Test;

import java.time.Duration;

public class AccountTest extends AppHost {

    @Test
    public void welcomeWithoutTokenOpensLogin() throws Exception {
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(LoginActivity.class);
    }

    @Test
    public void welcomeWithTokenStoresProfileAndOpensMain() throws Exception {
        String phone = signedIn();
        prefs().edit().remove("phone").apply();
        start(WelcomActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> phone.equals(prefs().getString("phone", null)));
        follow(MainActivity.class);
    }
}
