/*
 * Callback for the install progress page whose mode decides how the delivered value is used. Mode
 * 0 treats it as a package name and asks the system to uninstall that package. Every other mode
 * treats it as a Drawable for the page's icon view.
 */
package install;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class PackageActionHandler implements Function1 {
    public final int mode;
    public final InstallProgressPage page;

    public PackageActionHandler(InstallProgressPage page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                String packageName = (String) value;
                InstallProgressPage page = this.page;
                // The toast is shown first, with duration 4500, so the instruction appears even if
                // the uninstall dialog never opens. A null package name makes concat throw inside
                // the try, and that exception is swallowed like any launch failure.
                page.activity.showMessage("\u8bf7\u5728\u7cfb\u7edf\u5f39\u7a97\u786e\u8ba4\u5378\u8f7d\u65e7\u7248\uff0c\u5b8c\u6210\u540e\u70b9\u91cd\u8bd5",
                        4500L);
                try {
                    page.activity.startActivity(new Intent("android.intent.action.DELETE", Uri.parse("package:".concat(packageName))));
                } catch (Throwable e) {
                    // The toast above already tells the user what to do.
                }
                return Unit.INSTANCE;
            }
            case 1: {
                Drawable drawable = (Drawable) value;
                this.page.iconView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            }
            default: {
                Drawable drawable = (Drawable) value;
                this.page.iconView.setImageDrawable(drawable);
                return Unit.INSTANCE;
            }
        }
    }
}
