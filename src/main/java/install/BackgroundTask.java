/*
 * Runs one of several jobs picked by kind through the single method invoke(), each job casting target
 * to the type it needs. The jobs refresh a view, copy an installed app's APK to a backup folder,
 * post installed-app data to the update endpoint, toggle the auto-delete preference, build a
 * rounded drawable, or return a list iterator. Every throwable, checked ones included, leaves invoke()
 * unwrapped through sneakyThrow.
 */
package install;

import android.os.Environment;

import app.mirolin.ui.AppUtils;
import app.network.ApiClient;
import app.network.Prefs;
import app.mirolin.ui2.CodeLookupPanel;
import app.mirolin.ui2.LocalApp;
import app.mirolin.ui2.PushPairingView;
import ui.Theme;
import ui.ToggleSwitchView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BackgroundTask implements Function0 {
    /**
     * Selects the job in invoke(); target must have the type that job casts to, or the cast throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public BackgroundTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        try {
            switch (this.kind) {
                case 0:
                    ((InstallDetailView) this.target).refreshButtons();
                    return kotlin.Unit.INSTANCE;
                case 1:
                    // Takes the first entry under /storage that is a directory, passes both name
                    // checks and is writable. listFiles may return null, which leaves usbDir null.
                    File storageRoot = new File("/storage");
                    File usbDir = null;
                    File[] volumes = storageRoot.listFiles();
                    if (volumes != null) {
                        int length = volumes.length;
                        int i = 0;
                        while (true) {
                            if (i >= length) {
                                break;
                            }
                            File volume = volumes[i];
                            if (volume.isDirectory() && !Intrinsics.areEqual(volume.getName(), "emulated") && !Intrinsics.areEqual(volume.getName(), "self") && volume.canWrite()) {
                                usbDir = volume;
                                break;
                            }
                            i++;
                        }
                    }
                    // Without such a volume, the backup goes to Download on primary external
                    // storage; in both cases it lands in a MiroLin subfolder.
                    File baseDir = usbDir == null ? new File(Environment.getExternalStorageDirectory(), "Download") : usbDir;
                    File backupDir = new File(baseDir, "MiroLin");
                    backupDir.mkdirs();
                    LocalApp localApp = (LocalApp) this.target;
                    String label = localApp.label;
                    String version = localApp.version;
                    // 去掉文件名里不允许的字符
                    Pattern invalidChars = Pattern.compile("[\\\\/:*?\"<>|]");
                    String safeLabel = invalidChars.matcher(label).replaceAll("_");
                    File destination = new File(backupDir, (safeLabel + "_" + (version.length() == 0 ? "backup" : version)) + ".apk");
                    File source = new File(localApp.sourceApk);
                    if (source.exists()) {
                        // An existing destination is deleted first; if that delete fails, an
                        // exception is thrown instead of overwriting the file.
                        if (!destination.exists() || destination.delete()) {
                            if (source.isDirectory()) {
                                if (!destination.mkdirs()) {
                                    throw new kotlin.io.FileSystemException(source, destination, "Failed to create target directory.");
                                }
                            } else {
                                File parentFile = destination.getParentFile();
                                if (parentFile != null) {
                                    parentFile.mkdirs();
                                }
                                FileInputStream input = new FileInputStream(source);
                                try {
                                    FileOutputStream output = new FileOutputStream(destination);
                                    try {
                                        // Copies in 8192-byte chunks. On failure each stream is
                                        // closed with the error attached and the error is
                                        // rethrown; on success the output is closed before the
                                        // input.
                                        AppUtils.copyStream(input, output, 8192);
                                    } catch (Throwable copyError) {
                                        AppUtils.closeFinally(output, copyError);
                                        throw copyError;
                                    }
                                    output.close();
                                } catch (Throwable streamError) {
                                    AppUtils.closeFinally(input, streamError);
                                    throw streamError;
                                }
                                input.close();
                            }
                        } else {
                            throw new kotlin.io.FileAlreadyExistsException(
                                    source,
                                    destination,
                                    "Tried to overwrite the destination, but failed to delete it.");
                        }
                    } else {
                        throw new kotlin.io.NoSuchFileException(source, null, "The source file doesn't exist.");
                    }
                    // Returns a display path rather than the absolute one, e.g.
                    // Download/MiroLin/A_B_backup.apk.
                    return (usbDir != null ? "U 盘/MiroLin" : "Download/MiroLin") + '/' + destination.getName();
                case 2:
                    // Posts {"installed": target} and returns the server's response.
                    JSONObject body = new JSONObject().put("installed", (JSONObject) this.target);
                    return ApiClient.postJson("/api/updates", body);
                case 3:
                    ((CodeLookupPanel) this.target).updateActionStatus();
                    return kotlin.Unit.INSTANCE;
                case 4:
                    ((PushPairingView) this.target).updateStatusIndicator();
                    return kotlin.Unit.INSTANCE;
                case 5:
                    // Flips the stored autoDelete value, then reads it back so the switch shows
                    // what was actually saved.
                    boolean autoDelete = !Prefs.isAutoDelete();
                    Prefs.preferences()
                        .edit()
                        .putBoolean("autoDelete", autoDelete)
                        .apply();
                    boolean enabled = Prefs.isAutoDelete();
                    ((ToggleSwitchView) this.target).setOn(enabled);
                    return kotlin.Unit.INSTANCE;
                case 6:
                    // Here target is the corner radius passed to the drawable.
                    return Theme.createRoundedDrawable(Theme.colorAccent, (Number) this.target, 0);
                default:
                    // Any kind not listed treats target as a List and returns its iterator.
                    return ((List) this.target).iterator();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    // 不包装地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable propagates unchanged and
        // the declared return value is never produced.
        throw (T) thrown;
    }
}
