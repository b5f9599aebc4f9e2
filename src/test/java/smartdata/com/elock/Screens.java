package smartdata.com.elock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import smartdata.com.elock.dataObject.User;

/** Test helper: drives screens and waits for the backend stand-in's answers on the main looper. */
final class Screens {
    private static final StringBuffer mail = new StringBuffer();

    private static boolean readingMail;

    /** The backend stand-in on the app's port, its "e-mails" read. */
    static backend.Server backend() throws Exception {
        readMail();
        return backend.Server.start(8080);
    }

    /** Keeps a copy of what the backend stand-in prints (its "e-mails"). */
    static synchronized void readMail() {
        if (readingMail)
            return;
        readingMail = true;
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                mail.append((char) b);
            }
        }, true));
    }

    /** The last code e-mailed to that address. */
    static String code(String email) {
        Matcher m = Pattern.compile("E-mail to " + Pattern.quote(email) + ": verification code (\\d{6})").matcher(mail);
        String code = null;
        while (m.find())
            code = m.group(1);
        assertNotNull("no code mailed to " + email, code);
        return code;
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    static void await(String what, BooleanSupplier done) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text fields under the view, in layout order. */
    static List<EditText> fields(View view) {
        List<EditText> list = new ArrayList<>();
        if (view instanceof EditText)
            list.add((EditText) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                list.addAll(fields(((ViewGroup) view).getChildAt(i)));
        return list;
    }

    /** The first view under the given one (itself included) that passes the test. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    static List<EditText> fields(Activity activity) {
        return fields(activity.findViewById(android.R.id.content));
    }

    /** Types the values into the fields, in order; null leaves a field as it is. */
    static void type(List<EditText> fields, String... values) {
        for (int i = 0; i < values.length; i++)
            if (values[i] != null)
                fields.get(i).setText(values[i]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String error(EditText field) {
        return field.getError() == null ? null : field.getError().toString();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Waits until the activity starts the expected one (passing over other intents); returns its intent. */
    static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent[] intent = new Intent[1];
        await(expected.getSimpleName(), () -> {
            while ((intent[0] = shadowOf(from).getNextStartedActivity()) != null)
                if (intent[0].getComponent() != null && intent[0].getComponent().getClassName().equals(expected.getName()))
                    return true;
            return false;
        });
        return intent[0];
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        return start(expected, started(from, expected));
    }

    /** An account made on the backend stand-in the way the app makes one (code mailed, then register). */
    static User account(String name, String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        assertEquals(1, post("checkEmail", body).get("status").getAsInt());
        body.addProperty("name", name);
        body.addProperty("phone", "5551234567");
        body.addProperty("password", password);
        body.addProperty("verification_code", code(email));
        JsonObject reply = post("register", body);
        assertEquals(1, reply.get("status").getAsInt());
        return new Gson().fromJson(reply.get("data"), User.class);
    }

    static JsonObject post(String path, JsonObject body) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://localhost:8080/" + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Reader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }
}
