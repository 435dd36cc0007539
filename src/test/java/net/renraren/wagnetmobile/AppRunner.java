package net.renraren.wagnetmobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import net.renraren.wagnetmobile.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** Runs the app as Android would, against the stand-in server, and shows what the user sees. */
public final class AppRunner {
    static {
        // Retrofit (and OkHttp) take the Android path, answering on the main looper, only under this VM name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private AppRunner() {
    }

    public static StandInServer server() throws Exception {
        return StandInServer.start();
    }

    /** Starts the activity that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The next activity that the given one started, started in its turn; null if none. */
    public static <T extends Activity> T follow(Activity from) throws ClassNotFoundException {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        return next == null ? null : launch(next);
    }

    /** Signs in through the login screen as a user does and starts the screen it opens. */
    public static <T extends Activity> T signIn(String user, String password) throws Exception {
        server();
        Activity login = launch(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.username_edit_text)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit_text)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        return follow(login);
    }

    /** The app of the test that dropped the receivers last. */
    private static net.renraren.wagnetmobile.dataobjects.RenraRenApplication lastApp;

    /** Drops the receivers that screens of earlier tests left registered (one manager per process), and ends the polls for new
     *  readings that an earlier test's commands left running, as the end of its process would: their answers would otherwise
     *  reach this test's screens. */
    public static void dropReceivers() throws Exception {
        if (lastApp != null && lastApp.refreshManager != null) {
            for (net.renraren.wagnetmobile.utilities.PolledRefresh refresh : new ArrayList<>(lastApp.refreshManager.getRefreshSessions())) refresh.clear();
        }
        lastApp = (net.renraren.wagnetmobile.dataobjects.RenraRenApplication) RuntimeEnvironment.getApplication();
        java.lang.reflect.Field instance = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets background work and the main looper run until both are quiet, for at most the given time. */
    public static void waitFor(java.util.function.BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        idle();
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** A finger put down on the view at (x0, y0), moved to (x1, y1) and lifted; the same point twice is a tap. */
    public static void swipe(View view, float x0, float y0, float x1, float y1) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            float f = i / 3f;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + 20 * i, actions[i], x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
    }

    /** The texts a user sees on the screen: visible texts and the hints of empty fields. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText();
            if ((shown == null || shown.length() == 0) && text instanceof EditText) shown = text.getHint();
            if (shown != null && shown.toString().trim().length() > 0) texts.add(shown.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Prints the screen's texts and writes a PNG of it under target/screens/. */
    public static File show(Activity activity, String name) throws IOException {
        return show(activity.getWindow().getDecorView(), activity.getClass().getSimpleName(), name);
    }

    /** The same for a window of the screen's own, such as a dialog's. */
    public static File show(android.app.Dialog dialog, String name) throws IOException {
        return show(dialog.getWindow().getDecorView(), dialog.getClass().getSimpleName(), name);
    }

    private static File show(View root, String kind, String name) throws IOException {
        System.out.println("=== " + name + " (" + kind + ")");
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) System.out.println("  " + text);
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File(System.getProperty("user.dir"), "target/screens");
        dir.mkdirs();
        File png = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  -> " + png);
        return png;
    }
}
