/*
 * The system installer's session, as the host plays it under Robolectric: it keeps the APK the app
 * writes, and on commit the system installs it (the user confirms at once) and sends the app's
 * status receiver the result with the session's id, as Android does.
 */
package tv;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInstaller;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPackageInstaller;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PackageInstaller.Session.class)
public class TvSession extends ShadowPackageInstaller.ShadowSession {
    private final ByteArrayOutputStream apk = new ByteArrayOutputStream();

    @Implementation
    @Override
    protected OutputStream openWrite(String name, long offsetBytes, long lengthBytes) throws IOException {
        OutputStream stream = super.openWrite(name, offsetBytes, lengthBytes);
        return new FilterOutputStream(stream) {
            @Override
            public void write(int b) {
                apk.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                apk.write(b, off, len);
            }
        };
    }

    @Implementation
    @Override
    protected void commit(IntentSender statusReceiver) {
        super.commit(statusReceiver);
        String result = Start.device.install(apk.toByteArray());
        Intent status = new Intent()
                .putExtra(PackageInstaller.EXTRA_SESSION_ID, (int) ReflectionHelpers.getField(this, "sessionId"))
                .putExtra(PackageInstaller.EXTRA_STATUS, result.equals("Success") ? PackageInstaller.STATUS_SUCCESS : PackageInstaller.STATUS_FAILURE)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, result);
        try {
            statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, status, null, null);
        } catch (IntentSender.SendIntentException e) {
            throw new IllegalStateException(e);
        }
    }
}
