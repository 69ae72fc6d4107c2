/*
 * main starts StubServer, runs play through JUnit, prints failure traces and exits with 0 or 1.
 * play drives ExampleGameActivity through its buttons and waits after each for its result line.
 * The waits pump the main looper, since SDK callbacks are posted there. Pay and Exit take extra
 * steps because one opens a second activity and the other a dialog.
 */
package com.belrevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrevex.overseas.sdk.R;
import com.belrevex.overseas.sdk.activity.PayActivity;
import com.belrevex.stub.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the example game under Robolectric, the SDK's Android host, against the server stand-in on
 * port 38080: presses the game's buttons in order, prints every callback result, and saves pictures
 * of the game screen, the pay screen and the exit dialog in target/example/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleLauncher {

    private static final File PICTURES = new File("target/example");

    public static void main(String[] args) throws Exception {
        StubServer server = StubServer.start(38080);
        Result result;
        try {
            result = JUnitCore.runClasses(ExampleLauncher.class);
        } finally {
            // Stopped in finally, so the port is released even if JUnit throws.
            server.stop();
        }
        // runClasses prints nothing itself, so the traces are printed here.
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // The system grants INTERNET at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup() runs create, start and resume, so the views exist before the first press.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Order matters because later calls need an initialised SDK. The prefixes match success
        // and failure alike, so these steps only prove that a callback came.
        press(game, "Init", "init: ");
        press(game, "Login", "login: ");
        press(game, "Role data", "role data: ");
        press(game, "Products", "products: ");

        press(game, "Pay", null);
        // Robolectric records started activities instead of launching them, so the pay screen is
        // built from the recorded intent.
        PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        RecyclerView channels = payScreen.findViewById(R.id.hl_rv_payTypes);
        // The list fills later, so it is polled before its first child is clicked.
        waitFor(() -> channels.getChildCount() > 0, "the pay channels");
        picture(payScreen.getWindow().getDecorView(), "pay.png");
        channels.getChildAt(0).performClick();
        payScreen.findViewById(R.id.hl_btn_doPay).performClick();
        waitFor(game, "pay: ");

        press(game, "Exit", null);
        Dialog exit = ShadowDialog.getLatestDialog();
        picture(exit.getWindow().getDecorView(), "exit.png");
        // Confirming runs the game's exit callback, which shows the "exit: " line.
        exit.getWindow().findViewById(R.id.hl_exit_btn).performClick();
        waitFor(game, "exit: ");
        picture(game.getWindow().getDecorView(), "example.png");
    }

    /** Presses the game's button and waits until a result starting with the given text is shown. */
    private static void press(ExampleGameActivity game, String button, String result) throws InterruptedException {
        find(game.getWindow().getDecorView(), button).performClick();
        if (result != null) {
            waitFor(game, result);
        }
    }

    private static View find(View view, String text) {
        // Button extends TextView, so buttons match; contentEquals needs the whole text to be
        // equal, so the multi-line results view does not match a label.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search; the instanceof test in the condition skips leaf views. A miss
        // returns null, which makes press fail with a NullPointerException.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, where the SDK delivers its callbacks, until the result is shown (30 s at most). */
    private static void waitFor(ExampleGameActivity game, String result) throws InterruptedException {
        waitFor(() -> String.valueOf(game.results.getText()).contains(result), "the result \"" + result + "\"");
    }

    private static void waitFor(BooleanSupplier done, String what) throws InterruptedException {
        // Checks every 50 ms against a 30 000 ms wall-clock deadline; sleeping in real time gives
        // the SDK's background threads time to work.
        for (long end = System.currentTimeMillis() + 30_000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(what + " did not come");
            }
            // Runs the tasks queued on the main looper, where results are posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void picture(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog's decor view may not be laid out yet; 720 by at most 1280 pixels is the
        // configured 360dp by 640dp at xhdpi's density of 2.
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // Drawing real pixels relies on the NATIVE graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        PICTURES.mkdirs();
        File file = new File(PICTURES, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] picture " + file.getPath());
    }
}
