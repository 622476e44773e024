/*
 * Handles the delete row of an InstallDialog with two presses. The first press arms the dialog and
 * turns the row's label into a prompt. The next press deletes the APK file, closes the dialog and
 * shows a tip for 2800 ms. The host list is refreshed only if the delete worked. The armed flag
 * lives on the dialog, so it lasts across presses for as long as that dialog exists.
 */
package app.mirolin.ui2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mirolin.MainActivity;

import kotlin.Result.Failure;

public final class DeleteConfirmListener implements View.OnClickListener {
    public final InstallDialog dialog;

    public final TextView message;

    public final MainActivity activity;

    public DeleteConfirmListener(InstallDialog dialog, TextView message, LinearLayout deleteRow, MainActivity activity) {
        this.dialog = dialog;
        this.message = message;
        this.activity = activity;
    }

    @Override
    public final void onClick(View it) {
        InstallDialog dialog = this.dialog;
        boolean armed = dialog.armed;
        ApkEntry entry = dialog.fileInfo;
        // The first press only asks for confirmation.
        if (!armed) {
            dialog.armed = true;
            message.setText("确认永久删除该文件？再按一次");
            return;
        }
        Object result;
        // Any exception thrown by delete is wrapped as a Failure, so it ends up in the same path
        // as delete returning false.
        try {
            result = entry.file.delete();
        } catch (Throwable error) {
            result = new Failure(error);
        }
        // A Failure counts as false; otherwise the Boolean returned by File.delete decides the
        // result.
        boolean deletedSuccessfully = (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
        MainActivity mainActivity = activity;
        // The dialog is dismissed before the tip is shown, whether or not the delete worked.
        mainActivity.dismissOverlay(dialog);
        mainActivity.showMessage(deletedSuccessfully ? "已删除 " + entry.file.getName()
                : "删除失败，可能为只读 U 盘", 2800L);
        if (deletedSuccessfully) {
            dialog.host.invoke();
        }
    }
}
