package app.mirolin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.adb.InstallStatus;
import app.adb.Installer;
import tv.Start;

import static org.junit.Assert.assertTrue;

/** The TV screen the tests run on, and lookups of what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi", shadows = {tv.TvSession.class, tv.TvPackageManager.class})
public abstract class TvTest {
    /** The first shown TextView under root whose text contains the given text, or null. */
    static TextView find(View root, String text) {
        return find(root, text, false);
    }

    static TextView find(View root, String text, boolean exact) {
        if (root instanceof TextView && root.isShown() && (exact ? ((TextView) root).getText().toString().equals(text)
                : ((TextView) root).getText().toString().contains(text))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Looks in the top overlay when one is open, else in the whole window. */
    static TextView find(MainActivity activity, String text) {
        return find(screen(activity), text);
    }

    static View screen(MainActivity activity) {
        return activity.overlayStack.isEmpty() ? activity.getWindow().getDecorView() : activity.overlayStack.last().getRoot();
    }

    /** Clicks the view showing just this text, or the clickable row it sits in. */
    static void click(MainActivity activity, String text) {
        View view = find(screen(activity), text, true);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        Start.settle();
    }

    /** Presses remote keys, comma-separated. */
    static void press(MainActivity activity, String keys) {
        for (String key : keys.split(",")) {
            Start.press(activity, key);
        }
    }

    /** The text a QR code shown as a bitmap holds. */
    static String readQr(ImageView image) throws Exception {
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** The TV's adb daemon stops, and the app sees it gone (a probe from before may still land). */
    static void adbGone() throws Exception {
        Start.adbd().stop();
        for (int i = 0; i < 5 && Installer.state != InstallStatus.UNAVAILABLE; i++) {
            Installer.probeAdb();
            Start.await(() -> false, 1000);
        }
        assertTrue(Installer.state == InstallStatus.UNAVAILABLE);
    }

    /** The last message the toast showed. */
    static String toast(MainActivity activity) {
        return ((TextView) activity.toastWrap).getText().toString();
    }
}
