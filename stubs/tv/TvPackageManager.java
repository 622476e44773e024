/*
 * Android's parser of APK archives, as the host plays it under Robolectric: Robolectric parses the
 * archive itself but can't check its signature, so the signing certificate is read here from the
 * APK's JAR signature, which the JDK verifies. An APK without a valid signature gets none, as on a
 * device.
 */
package tv;

import android.app.ApplicationPackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.cert.Certificate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class TvPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    @Override
    protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
        if (info == null || (flags & PackageManager.GET_SIGNATURES) == 0) {
            return info;
        }
        try (JarFile apk = new JarFile(archiveFilePath, true)) {
            JarEntry manifest = apk.getJarEntry("AndroidManifest.xml");
            // The certificates are known once the entry has been read through, and verified.
            apk.getInputStream(manifest).readAllBytes();
            Certificate[] certificates = manifest.getCertificates();
            if (certificates == null) {
                return null;
            }
            info.signatures = new Signature[]{new Signature(certificates[0].getEncoded())};
            return info;
        } catch (Exception notSigned) {
            return null;
        }
    }
}
