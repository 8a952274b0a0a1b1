package com.elletor.smashangels;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elletor.utils.ads;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The start: the host's part. Installs the store, starts SmashAngels (create, start, resume), then
 * makes the game's calls given in -Dcalls, separated by ';', each "name arg..." naming a public
 * static method of SmashAngels, or of com.elletor.utils.ads when written "ads.name".
 * Run: mvn -q test -Dtest=Launch -Dcalls="purchaseProduct coins100;ads.showBanner"
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        SmashAngels activity = TestHost.launch().get();
        for (String call : System.getProperty("calls", "").split(";")) {
            String[] words = call.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Class<?> owner = words[0].startsWith("ads.") ? ads.class : SmashAngels.class;
            String name = words[0].substring(words[0].indexOf('.') + 1);
            Method method = find(owner, name, words.length - 1);
            Object[] args = new Object[words.length - 1];
            for (int i = 0; i < args.length; i++) {
                args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
            }
            System.out.println("> " + call.trim());
            method.invoke(null, args);
            shadowOf(Looper.getMainLooper()).idle();
            // Work that the call started on another thread (openUrl, consumption) gets a moment.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                System.out.println("started " + started);
            }
        }
    }

    private static Method find(Class<?> owner, String name, int arity) {
        for (Method method : owner.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == arity
                    && Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new IllegalArgumentException("no public static " + owner.getSimpleName() + "." + name + " with " + arity + " arguments");
    }
}
