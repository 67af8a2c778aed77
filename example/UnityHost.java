/*
 * Runs the app's static entry points from a text script under Robolectric. run builds MainActivity
 * and then reads the script line by line: split breaks each line into words, find and call locate
 * a public method by class name, method name and argument count, and convert turns each word into
 * its parameter's type. The activity field is shared so that convert can pass it where "@activity"
 * is written. settle runs after startup and after every line, so work posted by one call finishes
 * and prints before the next call starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.quavedor.start.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A short Unity host: starts the app and its main activity under Robolectric, then makes each
 * call of the calls file (-Dcalls=FILE, default example/calls.txt) as Unity would, one
 * "<class> <method> <args...>" a line, and runs the work they post. The Unity stand-in prints
 * every message that reaches UnitySendMessage; this prints each call's return value.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {

    /**
     * find tries these packages in this order, and the first one that holds a class of the given
     * name wins.
     */
    private static final String[] PACKAGES = {"com.quavedor.script", "com.eltevel.base", "com.eltevel.old",
            "com.dravonex.oaid", "com.dravonex.push", "com.dravonex.shanyan", "com.dravonex.sobot",
            "com.dravonex.xldata", "com.zenbevio.assets", "com.zenbevio.bspatch", "com.zenbevio.notchapi",
            "com.zenbevio.x5webview"};

    /**
     * run sets this before any script line is read, so convert always has an activity to hand out.
     */
    private Activity activity;

    @Test
    public void run() throws Exception {
        // setup drives the activity through create, start and resume, so MainActivity.onCreate has
        // wired the bridge before the first call.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        String file = System.getProperty("calls", "example/calls.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            List<String> words = split(line.trim());
            // A blank line yields no words, and a line holding only a class name yields one, so
            // both are skipped along with "#" lines. For example, "KLCall UnityLaunch" gives two
            // words and an empty argument list.
            if (words.size() < 2 || words.get(0).startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            Object result = call(words.get(0), words.get(1), words.subList(2, words.size()));
            // invoke returns null for void methods, so only calls that return a value print an "="
            // line.
            if (result != null) {
                System.out.println("= " + result);
            }
            settle();
        }
    }

    private Object call(String className, String methodName, List<String> args) throws Exception {
        // getMethods lists only public methods and in no fixed order, so the first one matching
        // both name and count is taken, whatever its argument types. The method must be static,
        // because invoke gets no receiver.
        for (Method method : find(className).getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.size() + " arguments");
    }

    private Object convert(String arg, Class<?> type) {
        // "@activity" becomes the activity only for an Activity or Context parameter. For any
        // other type it stays literal text.
        if (arg.equals("@activity") && (type == Activity.class || type == Context.class)) {
            return activity;
        } else if (type == int.class) {
            // A word that is not a number throws NumberFormatException here, which ends the whole
            // run. Types other than these four receive the word unchanged as a String.
            return Integer.parseInt(arg);
        } else if (type == long.class) {
            return Long.parseLong(arg);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(arg);
        }
        return arg;
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String pkg : PACKAGES) {
            try {
                return Class.forName(pkg + "." + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        // This last try uses the name as written, so a fully qualified name also works. If this
        // try fails, its ClassNotFoundException reaches the caller.
        return Class.forName(name);
    }

    /** Words split on spaces; a JSON object or array, or a double-quoted string, stays whole. */
    static List<String> split(String line) {
        // Example: `KLCall Init {"a":"b c"} "x y" z` gives KLCall, Init, {"a":"b c"}, x y, z. The
        // quotes around x y are dropped, and the braces of the JSON stay.
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int end = i;
            if (c == '{' || c == '[') {
                // depth counts nested brackets outside strings. A quote not preceded by a
                // backslash toggles quoted, so a bracket inside a JSON string is ignored.
                int depth = 0;
                boolean quoted = false;
                for (; end < line.length(); end++) {
                    char d = line.charAt(end);
                    if (d == '"' && line.charAt(end - 1) != '\\') quoted = !quoted;
                    if (!quoted && (d == '{' || d == '[')) depth++;
                    if (!quoted && (d == '}' || d == ']') && --depth == 0) break;
                }
                // end rests on the closing bracket, so +1 keeps it in the word. If the brackets
                // never close, end reaches the line's length, and min stops the substring from
                // overrunning.
                words.add(line.substring(i, Math.min(end + 1, line.length())));
            } else if (c == '"') {
                // The text up to the next quote is taken with no escape handling. An unclosed
                // quote runs to the end of the line.
                end = line.indexOf('"', i + 1);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i + 1, end));
            } else {
                end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
            }
            // Steps past the delimiter that ended the word: a closing bracket, a closing quote or
            // a space.
            i = end + 1;
        }
        return words;
    }

    /** Runs the main looper until the posted work and the AsyncTasks are done. */
    private static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        do {
            // Each round runs the tasks queued on the main looper, then sleeps so that pool
            // threads can start or finish. Rounds repeat while a task is running or queued.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
        // A task that finished during the last sleep may have posted its result to the main
        // looper. This final idle delivers it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
