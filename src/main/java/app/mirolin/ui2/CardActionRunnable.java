/*
 * Runs one of four actions for an AppInfoCard, chosen by the index fixed at construction. Index 0
 * launches the app, 1 queues its update, 2 exports its package in the background, and any other
 * value opens the system app details screen. Every branch dismisses the card first and returns
 * kotlin.Unit.INSTANCE.
 */
package app.mirolin.ui2;

import android.content.Intent;
import android.net.Uri;

import app.adb.DownloadTask;
import app.mirolin.MainActivity;
import install.BackgroundTask;
import app.network.Dispatcher;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.LayoutUtils;
import app.mirolin.ui.ResultHandler;
import kotlin.jvm.functions.Function0;

public final class CardActionRunnable implements Function0 {
    public final int actionIndex;
    public final MainActivity activity;
    public final AppInfoCard card;

    public CardActionRunnable(MainActivity mainActivity, AppInfoCard appInfoCard, int actionIndex) {
        this.actionIndex = actionIndex;
        this.activity = mainActivity;
        this.card = appInfoCard;
    }

    @Override
    public final Object invoke() {
        int actionIndex = this.actionIndex;
        MainActivity mainActivity = this.activity;
        AppInfoCard appInfoCard = this.card;
        switch (actionIndex) {
            case 0:
                mainActivity.dismissOverlay(appInfoCard);
                AppUtils.launchApp(mainActivity, appInfoCard.app.packageName, appInfoCard.app.label);
                return kotlin.Unit.INSTANCE;
            // Index 1 reads updateInfo without a null check; AppInfoCard only creates this index
            // when it holds update info. The single DownloadTask carries the update's name and
            // code plus an "update to <versionName>" label.
            case 1:
                mainActivity.dismissOverlay(appInfoCard);
                mainActivity.queueInstall(AppUtils.singletonListOf(new DownloadTask(appInfoCard.updateInfo, null, appInfoCard.updateInfo.name, "更新到 ".concat(appInfoCard.updateInfo.versionName), null, appInfoCard.updateInfo.code, 16)), true);
                return kotlin.Unit.INSTANCE;
            case 2:
                mainActivity.dismissOverlay(appInfoCard);
                MainActivity.showMessage(appInfoCard.activity, LayoutUtils.concat3("正在导出 ", appInfoCard.app.label, " 安装包…"));
                // A toast announces the export first. Then BackgroundTask kind 1 runs with the
                // local app through Dispatcher.runAsync, and its outcome goes to ResultHandler
                // kind 4 with this card.
                Dispatcher.runAsync(new BackgroundTask(1, appInfoCard.app), new ResultHandler(4, appInfoCard));
                return kotlin.Unit.INSTANCE;
            default:
                Object result = kotlin.Unit.INSTANCE;
                mainActivity.dismissOverlay(appInfoCard);
                // Any throwable from startActivity is caught and stored in result, such as when no
                // screen handles the details intent, so the click never crashes. The package: URI
                // names the app the details screen should show.
                try {
                    mainActivity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + appInfoCard.app.packageName)));
                } catch (Throwable error) {
                    result = new kotlin.Result.Failure(error);
                }
                // Tell the user when the system details screen could not be opened
                if (base.Result.exceptionOrNull(result) != null) {
                    mainActivity.showMessage("这台设备打不开系统应用详情", 2800);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
