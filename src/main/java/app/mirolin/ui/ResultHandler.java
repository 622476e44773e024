/*
 * Routes the results of background work back into UI objects. One Function1 class serves
 * several jobs, and kind picks which one. Each case casts target to the object it updates, such as
 * the activity, a card, a view holder or a panel. It casts obj to its input, usually a Result
 * whose value is either the payload or a Failure. Cases 0 to 6 handle the storage-scan count, ADB
 * authorization, icon loading, icon binding, backup export, hot-app suggestions and a QR image.
 * Any other kind formats a collection element for printing.
 */
package app.mirolin.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.adb.Installer;
import app.network.AppIconLoader;
import app.mirolin.MainActivity;
import app.mirolin.ui2.AppInfoCard;
import app.mirolin.ui2.CodeLookupPanel;
import app.mirolin.ui2.InstallPage;
import app.mirolin.ui2.PushPairingView;
import app.mirolin.ui2.ResultMapper;
import kotlin.Result.Failure;
import base.Result;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import install.ItemViewHolder;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class ResultHandler implements Function1 {
    /**
     * Selects the branch in invoke. Target must have the type that branch casts to, or the cast
     * throws a ClassCastException.
     */
    public final int kind;
    public final Object target;

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0: {
                Result result = (Result) input;
                Object value = result.value;
                Integer zero = 0;
                // A Failure counts as zero, so a failed scan shows the not-found message instead
                // of failing on the Number cast. For example, a value of 3 sets usbApkCount to 3.
                int count = ((Number) (value instanceof Failure ? zero : value)).intValue();
                MainActivity activity = (MainActivity) this.target;
                activity.usbApkCount = count;
                activity.updateTabDots();
                Object page = activity.pages.get(Tab.APPS);
                InstallPage installPage = null;
                if (page instanceof InstallPage) {
                    installPage = (InstallPage) page;
                }
                // The prompt is shown again only when the apps page
                // is on screen with focus index 3 selected.
                if (installPage != null && installPage.root.getVisibility() == View.VISIBLE && installPage.focusIndex == 3) {
                    installPage.showPermissionPrompt();
                }
                int found = activity.usbApkCount;
                // With found = 3, the longer message naming 3 packages stays for 4500 ms. With 0,
                // the not-found message stays for 2800 ms.
                if (found > 0) {
                    activity.showMessage("已接入 U 盘 · 发现 " + found
                            + " 个安装包，可到「我的应用 › 本地安装包」查看", 4500L);
                } else {
                    activity.showMessage("已接入 U 盘，未在根目录或 MiroLin 文件夹找到 .apk", 2800L);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Result result = (Result) input;
                // Probing runs whether or not authorization succeeded, and before the mapper is
                // told.
                Installer.probeAdb();
                Boolean success = !(result.value instanceof Failure);
                String message = null;
                // The hint message is attached only when the result carries an exception. On
                // success the mapper gets true and null.
                if (Result.exceptionOrNull(result.value) != null) {
                    message = "没有获得授权：请在电视弹窗里选择「允许」";
                }
                ((ResultMapper) this.target).invoke(success, message);
                return Unit.INSTANCE;
            }
            case 2: {
                String key = (String) this.target;
                Result result = (Result) input;
                ConcurrentHashMap pendingLoads = AppIconLoader.pendingLoads;
                Iterable waiters;
                // The waiting callbacks for this key are removed while holding the map's monitor.
                // Any code that adds waiters under the same lock therefore sees either the whole
                // list or none.
                synchronized (pendingLoads) {
                    waiters = (List) pendingLoads.remove(key);
                }
                // If no waiters are left for the key, the loaded bitmap is dropped without being
                // cached.
                if (waiters != null) {
                    Object value = result.value;
                    Bitmap bitmap = (Bitmap) (!(value instanceof Failure) ? value : null);
                    // A failed load drops the waiters without calling them and caches nothing.
                    if (bitmap != null) {
                        Resources resources = AppUtils.getApp().getResources();
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(resources, bitmap);
                        // The drawable is cached before the waiters are called, so every waiter
                        // gets this same drawable instance.
                        AppIconLoader.iconCache.put(key, bitmapDrawable);
                        for (Function1 callback : (Iterable<Function1>) waiters) {
                            callback.invoke(bitmapDrawable);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                Drawable drawable = (Drawable) input;
                Intrinsics.checkNotNullParameter(drawable, "drawable");
                ((ItemViewHolder) this.target).icon.setImageDrawable(drawable);
                return Unit.INSTANCE;
            }
            case 4: {
                Result result = (Result) input;
                Object value = result.value;
                SidePanel card = (AppInfoCard) this.target;
                // On success the value is the backup path, shown for 4000 ms. On failure a
                // permission hint is shown instead.
                if (!(value instanceof Failure)) {
                    card.activity.showMessage("已备份到 " + ((String) value), 4000L);
                }
                if (Result.exceptionOrNull(result.value) != null) {
                    MainActivity activity = card.activity;
                    activity.showMessage("导出失败：请先在「U 盘与本地包」允许文件权限", 2800L);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                Object value = ((Result) input).value;
                if (!(value instanceof Failure)) {
                    // Keeps at most the first 6 hot entries. A failed request leaves the current
                    // suggestions untouched.
                    List hot = CollectionsKt.take(AppUtils.toJsonObjectList(((JSONObject) value).optJSONArray("hot")), 6);
                    CodeLookupPanel codeLookupPanel = (CodeLookupPanel) this.target;
                    codeLookupPanel.popularCodes = hot;
                    codeLookupPanel.refreshSuggestions();
                }
                return Unit.INSTANCE;
            }
            case 6: {
                Object value = ((Result) input).value;
                // A failed QR render leaves the previous image in place.
                Bitmap bitmap = (Bitmap) (!(value instanceof Failure) ? value : null);
                if (bitmap != null) {
                    ((PushPairingView) this.target).qrImage.setImageBitmap(bitmap);
                }
                return Unit.INSTANCE;
            }
            default:
                // Guards against self-reference. A collection that contains itself prints as a
                // marker instead of recursing into its own string form.
                return input == this.target ? "(this Collection)" : String.valueOf(input);
        }
    }
}
