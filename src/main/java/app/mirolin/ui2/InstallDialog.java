/*
 * Builds a centred sheet for one APK file on top of a full-screen tinted overlay. The sheet has a
 * header with the label, file name and size, then an install row and a delete row. The install
 * row's clicks go to ActionClickListener with mode 7. The delete row's clicks go to
 * DeleteConfirmListener, which reads and sets armed here and calls host.invoke after a successful
 * delete. The activity attaches the panel through getRoot and uses getInitialFocus to put focus
 * on the install row first.
 */
package app.mirolin.ui2;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;
import app.network.ViewStyles;
import ui.FontWeight;
import ui.SdkVersion;
import ui.Theme;
import ui.TileSpecs;
import kotlin.jvm.internal.Intrinsics;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.SidePanel;

import java.io.File;

public final class InstallDialog extends SidePanel {
    /**
     * Set once to true in the constructor and returned by consumesBack.
     */
    public final boolean dismissable;

    public final AppScanTask host;

    public final LinearLayout installButton;

    /**
     * Starts false. DeleteConfirmListener sets it on the first delete press and nothing here
     * resets it, so every later press on that row deletes.
     */
    public boolean armed;

    public final FrameLayout root;

    public final ApkEntry fileInfo;

    public InstallDialog(MainActivity activity, ApkEntry fileInfo, AppScanTask host) {
        super(activity);
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.fileInfo = fileInfo;
        this.host = host;
        this.dismissable = true;
        // Dimmed full-screen overlay that hosts the centred sheet.
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Theme.colorSelection);
        this.root = overlay;
        LinearLayout sheet = AppUtils.verticalLayoutAuto(activity, 8, 2);
        sheet.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 34, 1));
        LayoutUtils.setPaddingScaled(18, sheet, AppUtils.dpToPx(18), AppUtils.dpToPx(18), AppUtils.dpToPx(18));
        float shadowHeight = Theme.dpToFloatPx(42);
        boolean supportsLollipop = SdkVersion.supportsLollipop;
        // setElevation exists only from API 21, so older devices get no shadow.
        if (supportsLollipop) {
            sheet.setElevation(shadowHeight);
        }
        // With clipping off, the focus scale of 1.035 on the rows and the shadow can draw past the
        // sheet's padding and edges without being cut.
        sheet.setClipChildren(false);
        sheet.setClipToPadding(false);

        // Title and file details.
        LinearLayout header = AppUtils.verticalLayoutAuto(activity, 4, 2);
        LayoutUtils.setPaddingScaled(14, header, AppUtils.dpToPx(18), AppUtils.dpToPx(10), AppUtils.dpToPx(18));
        header.addView(AppUtils.createText(activity, fileInfo.label, 26, Theme.colorAccent, FontWeight.MED, 16));
        File file = fileInfo.file;
        // Builds the text as name, a middle dot, then the size formatted from file.length(), in
        // the divider colour.
        TextView details = AppUtils.createText(activity, file.getName() + " · " + AppUtils.formatSize(file.length()), 19, Theme.colorDivider, null, 24);
        if (supportsLollipop) {
            // Tabular digits keep the size figures at an even width; this is applied only on
            // Lollipop and later, like the elevation.
            ViewStyles.enableTabularNumbers(details);
        }
        header.addView(details);
        sheet.addView(header);

        // Install button.
        TextView installLabel = AppUtils.createText(activity, "↓  立即安装", 24, Theme.colorAccent, FontWeight.BOLD, 16);
        LinearLayout installRow = AppUtils.horizontalLayoutAuto(activity, null, 3);
        installRow.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        installRow.addView(installLabel);
        AppUtils.applyFocusStyle(installRow, TileSpecs.createPrimaryButtonSpec(20, 1.035F));
        installRow.setOnClickListener(new ActionClickListener(activity, this, 7));
        this.installButton = installRow;
        // A width of -1 (MATCH_PARENT) makes the row fill the sheet, with a fixed height of 72 dp.
        sheet.addView(this.installButton, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));

        // Delete button, confirmed with a second press.
        TextView deleteLabel = AppUtils.createText(activity, "✕  删除此安装包文件", 23, Theme.colorWarning, FontWeight.MED,
                16);
        LinearLayout deleteRow = AppUtils.horizontalLayoutAuto(activity, null, 3);
        deleteRow.setPadding(AppUtils.dpToPx(22), 0, AppUtils.dpToPx(22), 0);
        deleteRow.addView(deleteLabel);
        // The focus style for the delete row also takes an AppRowHandler that receives the delete
        // label.
        AppUtils.applyFocusStyle(deleteRow, TileSpecs.createWarningSpec(20, 1.035F, new AppRowHandler(this, deleteLabel, 4)));
        deleteRow.setOnClickListener(new DeleteConfirmListener(this, deleteLabel, deleteRow, activity));
        sheet.addView(deleteRow, AppUtils.linearParams(-1, AppUtils.dpToPx(72), 4));
        // The sheet is 480 dp wide, wraps its content in height and is centred in the overlay.
        root.addView(sheet, new FrameLayout.LayoutParams(AppUtils.dpToPx(480), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    @Override
    public final LinearLayout getInitialFocus() {
        // Focus starts on install, so the user has to move to the delete row on purpose.
        return installButton;
    }

    @Override
    public final FrameLayout getRoot() {
        return root;
    }

    @Override
    public final boolean consumesBack() {
        return dismissable;
    }
}
