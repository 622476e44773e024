/*
 * Builds a full-screen overlay that mirrors the Installer's task list and keeps it current. The
 * constructor lays out every view once, registers installListener with Installer and calls
 * refresh. Each refresh re-reads Installer.getTasks(), picks one task to feature, and rewrites the
 * header, the progress bar and counters, the four-step timeline, the failure or prompt panel, the
 * queue rows and the two buttons from it. Clicks go through the Function0 fields mainClick, secondClick
 * and failClick, which refresh reassigns on every pass. onClosed removes the listener and, when no
 * task is still running, drops the finished tasks.
 */
package install;

import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;
import app.adb.InstallMethod;
import app.adb.InstallStatus;
import app.adb.Installer;
import app.adb.ResultMapper;
import app.adb.TaskState;
import app.network.AppIconLoader;
import app.network.AppInfo;
import app.network.Prefs;
import app.network.ViewStyles;
import app.mirolin.MainActivity;
import app.mirolin.ui.ActionClickListener;
import app.mirolin.ui.DispatchTask;
import app.mirolin.ui.AppUtils;
import app.mirolin.ui.AppRowHandler;
import app.mirolin.ui.ResultHandler;
import app.mirolin.ui.SidePanel;
import app.mirolin.ui.PreflightTask;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import ui.IndicatorDrawable;
import ui.FontWeight;
import ui.InitialsDrawable;
import ui.ProgressBarView;
import ui.SdkVersion;
import ui.TileSpecs;
import ui.Theme;
import ui.VerticalSnapScrollView;

import java.util.ArrayList;
import java.util.List;

import static app.mirolin.ui.AppUtils.addPositionedView;
import static app.mirolin.ui.AppUtils.addPositionedViewAuto;
import static app.mirolin.ui.AppUtils.applyFocusStyle;
import static app.mirolin.ui.AppUtils.createStyledText;
import static app.mirolin.ui.AppUtils.createText;
import static app.mirolin.ui.AppUtils.dpToPx;
import static app.mirolin.ui.AppUtils.enableOutlineClip;
import static app.mirolin.ui.AppUtils.horizontalLayoutAuto;
import static app.mirolin.ui.AppUtils.linearParams;
import static app.mirolin.ui.AppUtils.verticalLayoutAuto;
import static app.mirolin.ui.LayoutUtils.setPaddingScaled;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class InstallProgressPage extends SidePanel {
    public final FrameLayout root;
    public final ImageView iconView;
    public final TextView titleView, subtitleView, detailView;
    public final ProgressBarView progressBar;
    public final TextView countView, failCountView;
    /**
     * One HeaderViews per timeline step, in the same order as phaseOrder and sublabels in refresh;
     * refresh reads sublabels by row position, so there must be exactly four rows.
     */
    public final ArrayList<HeaderViews> stepRows = new ArrayList<>();
    public final LinearLayout failPanel;
    public final TextView failIcon, failTitle, failDetail, failAction;
    public final LinearLayout failActionBtn;
    public final TextView queueCount;
    public final LinearLayout queueList;
    /**
     * Holders for the rows in queueList, in the same order; refresh clears and refills both
     * together, so they never drift apart.
     */
    public final ArrayList<ItemViewHolder> queueRows = new ArrayList<>();
    /**
     * Holds the list of identity hash codes from the last queue rebuild and is compared with
     * equals. Its first value is CollectionsKt.emptyList(), and refresh returns early on an empty task
     * list, so the first non-empty list always triggers a rebuild.
     */
    public Object lastTaskIds = CollectionsKt.emptyList();
    public final TextView btnMain, btnSecond;
    public final LinearLayout btnMainBg, btnSecondBg;
    public final VerticalSnapScrollView queueScroll;
    /**
     * The same instance is passed to Installer.addListener in the constructor and removed from
     * Installer.listeners in onClosed; removal depends on it being this exact object.
     */
    public final SettingsLauncher installListener;

    /**
     * Reassigned on each refresh to match the buttons' current labels. failClick is reset to null on
     * every pass and is set again only when the failure panel offers an action.
     */
    public Function0 mainClick, secondClick, failClick;

    /**
     * Recomputes the whole page from Installer.getTasks(). It returns after dismissing the overlay
     * when the list is empty, so every later step can dereference cur without a null check.
     */
    public final void refresh() {
        List<DownloadTask> tasks = Installer.getTasks();
        if (tasks.isEmpty()) {
            activity.dismissOverlay(this);
            return;
        }
        // the "current" task: the first unfinished one that has left the queue, else the first unfinished one
        DownloadTask cur = null;
        // The first pass prefers a task that is unfinished and no longer QUEUED, meaning one
        // already being worked on. The second pass falls back to any unfinished task.
        for (DownloadTask t : tasks) {
            if (!t.isFinished() && t.state != TaskState.QUEUED) { cur = t; break; }
        }
        if (cur == null) {
            for (DownloadTask t : tasks) { if (!t.isFinished()) { cur = t; break; } }
        }
        // cur is null only when every task reports isFinished. That flag selects the summary view
        // below even after cur is filled in from the failed or last task.
        boolean allFinished = cur == null;
        int done = 0;
        // Counts DONE and SKIPPED together as completed. FAILED tasks and any other finished state
        // are excluded from this count.
        if (!tasks.isEmpty()) {
            for (DownloadTask t : tasks) {
                if (t.state == TaskState.DONE || t.state == TaskState.SKIPPED) done++;
            }
        }
        ArrayList<DownloadTask> failedTasks = new ArrayList<>();
        for (DownloadTask t : tasks) if (t.state == TaskState.FAILED) failedTasks.add(t);

        // A selection wins only while that exact object is still in the list. A stale selection is
        // ignored, and the automatic choice stands.
        DownloadTask selected = selectedTask;
        if (selected != null && tasks.contains(selected)) {
            cur = selected;
        } else if (cur == null) {
            // try to use failed if present
            cur = failedTasks.isEmpty() ? CollectionsKt.lastOrNull(tasks) : CollectionsKt.firstOrNull(failedTasks);
        }
        // One-based position for the title. For example, a cur at list index 2 shows as "第 3 个".
        int currentIndex = tasks.indexOf(cur) + 1;

        String taskTitle = cur.packageName();
        // The key changes on a new task, a new title or a move into or out of DONE. The icon is
        // therefore reloaded then and not on every progress tick. For example, DOWNLOADING to
        // VERIFYING keeps the key, while reaching DONE changes it.
        String taskKey = taskTitle + ":" + cur.title + ":" + (cur.state == TaskState.DONE);
        if (!Intrinsics.areEqual(lastStatusKey, taskKey)) {
            lastStatusKey = taskKey;
            // Icon source in order of preference: remote metadata, then the local APK file if it
            // exists, then a package icon when packageName is non-empty, then a drawable built
            // from the title.
            if (cur.remoteInfo != null) AppIconLoader.loadAppIcon(cur.remoteInfo, new PackageActionHandler(this, 1));
            else if (cur.file != null && cur.file.exists()) AppIconLoader.loadApkIcon(cur.file, cur.title, new PackageActionHandler(this, 2));
            else if (taskTitle.length() > 0) iconView.setImageDrawable(AppIconLoader.packageIcon(taskTitle, cur.title));
            else iconView.setImageDrawable(new InitialsDrawable(cur.title, 0, 30));
            // Starts the icon at 92% scale and animates it to full size over 220 ms, so each
            // change of task shows a small pop.
            iconView.setScaleX(0.92f); iconView.setScaleY(0.92f);
            iconView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(220L).start();
        }

        // state
        if (allFinished && selectedTask == null) {
            // Summary mode runs only when all tasks are finished and nothing is selected. It
            // counts as a clean success only with zero FAILED tasks. Example: 5 tasks, 3 done and
            // 2 failed gives the subtitle "装好 3 个，2 个未成功".
            boolean reallyDone = failedTasks.isEmpty();
            titleView.setText(reallyDone ? "✓ 安装完成" : "安装结束");
            titleView.setTextColor(reallyDone ? Theme.colorSuccess : Theme.colorWarning);
            subtitleView.setText(reallyDone ? (tasks.size() == 1 ? cur.title + " 装好了" : "全部 " + tasks.size() + " 个应用装好了") : "装好 " + done + " 个，" + failedTasks.size() + " 个未成功");
            detailView.setText(reallyDone ? "已在电视桌面就绪" + (Prefs.isAutoDelete() ? " · 安装包已自动清理" : "") : "可在右侧队列选中失败项查看具体诊断，处理后一键重试");
            progressBar.setFillColor(reallyDone ? Theme.colorSuccess : -675285);
            progressBar.setFillFraction(1.0f, true);
            countView.setText(done + " / " + tasks.size() + " 完成");
            failCountView.setText(failedTasks.isEmpty() ? "" : (failedTasks.size() + " 个失败"));

            // Main button priority: open the last task if it ended DONE; otherwise retry when
            // failures exist; otherwise a plain finish with the second button hidden.
            DownloadTask lastTask = CollectionsKt.lastOrNull(tasks);
            if (lastTask != null && lastTask.state == TaskState.DONE) {
                btnMain.setText("打开 " + lastTask.title);
                mainClick = new UninstallOldVersion(this, lastTask, 3);
                btnSecondBg.setVisibility(View.VISIBLE);
                btnSecond.setText("返回上一页");
                secondClick = new SettingsLauncher(this, 7);
            } else if (!failedTasks.isEmpty()) {
                btnMain.setText("重试失败的 " + failedTasks.size() + " 个");
                mainClick = new UpdateBatch(this, failedTasks);
                btnSecondBg.setVisibility(View.VISIBLE);
                btnSecond.setText("关闭");
                secondClick = new SettingsLauncher(this, 1);
            } else {
                btnMain.setText("完成");
                mainClick = new SettingsLauncher(this, 2);
                btnSecondBg.setVisibility(View.GONE);
            }
        } else {
            // Per-task mode also covers the case where everything is finished but a task is
            // selected. The title carries that task's one-based position and the total count.
            titleView.setText(cur.state == TaskState.FAILED ? "安装失败 · 第 " + currentIndex + " 个，共 " + tasks.size() + " 个"
                    : cur.state == TaskState.DONE ? "✓ 已装好 · 第 " + currentIndex + " 个，共 " + tasks.size() + " 个"
                    : "正在安装 · 第 " + currentIndex + " 个，共 " + tasks.size() + " 个");
            // The title colour is chosen by state ordinal: ordinal 5 uses colorSuccess, ordinal 6
            // uses colorWarning, and all others use colorHighlight.
            int titleOrdinal = cur.state.ordinal();
            titleView.setTextColor(titleOrdinal == 5 ? Theme.colorSuccess
                    : titleOrdinal == 6 ? Theme.colorWarning : Theme.colorHighlight);
            subtitleView.setText(cur.title);
            // Joins size and source with " · ", dropping whichever is null. A task with totalBytes
            // of 0 and no source gives an empty string.
            detailView.setText(CollectionsKt.joinToString(CollectionsKt.listOfNotNull(cur.totalBytes > 0 ? AppUtils.formatSize(cur.totalBytes) : null, cur.source), " · ", "", "", -1, "...", null));

            // bar
            int fillOrdinal = cur.state.ordinal();
            progressBar.setFillColor(fillOrdinal == 5 ? Theme.colorSuccess
                    : fillOrdinal == 6 ? Theme.colorWarning : -675285);
            float fraction;
            // Download progress is scaled into the first 90% of the bar, so the later steps can
            // fill the rest. For example, progress 0.5 gives 0.45, ordinal 2 jumps to 0.92 and
            // ordinal 3 to 0.96.
            switch (cur.state.ordinal()) {
                case 0: fraction = 0.0f; break;
                case 1: fraction = cur.progress() * 0.9f; break;
                case 2: fraction = 0.92f; break;
                case 3: fraction = 0.96f; break;
                case 4: case 5: case 8: fraction = 1.0f; break;
                default: fraction = cur.progress(); break;
            }
            // The second argument is false only while DOWNLOADING, so frequent download updates
            // are applied differently from jumps between steps.
            progressBar.setFillFraction(fraction, cur.state != TaskState.DOWNLOADING);
            switch (cur.state.ordinal()) {
                case 1: countView.setText("下载中 " + (int) (cur.progress() * 100) + "%"); break;
                case 2: countView.setText("正在核对 SHA-256 与签名"); break;
                case 3: countView.setText(cur.promptShown ? "等待你在电视弹窗允许调试" : "正在安装 · " + (cur.installMethod != null ? cur.installMethod.label : "")); break;
                case 6: countView.setText(cur.errorMessage != null ? cur.errorMessage : "安装失败"); break;
                default: countView.setText(cur.state.label); break;
            }
            // Remaining seconds equal (totalBytes − downloadedBytes) / speed, with a minimum of 1.
            // For example, 50,000,000 bytes left at 5,000,000 B/s gives 10 s. Requiring speed >
            // 1.0 avoids dividing by zero or near-zero speeds.
            failCountView.setText((cur.state == TaskState.DOWNLOADING && cur.speed > 1.0) ? "剩余约 " + Integer.max(1, (int) ((cur.totalBytes - cur.downloadedBytes) / cur.speed)) + " 秒 · " + AppUtils.formatSize((long) cur.speed) + "/s" : "");

            // buttons
            if (allFinished) {
                boolean hasFailures = !failedTasks.isEmpty();
                btnMain.setText(hasFailures ? "重试失败项" : "完成");
                mainClick = new UpdateBatch(failedTasks, this);
                btnSecondBg.setVisibility(View.VISIBLE);
                btnSecond.setText("返回");
                secondClick = new SettingsLauncher(this, 3);
            } else {
                btnMain.setText("在后台继续");
                mainClick = new SettingsLauncher(this, 4);
                // activeCount counts tasks still downloading or waiting and queuedCount counts only the waiting
                // ones. The cancel button appears only when activeCount > 0, and it names the queued count
                // when there is one.
                int activeCount = 0;
                for (DownloadTask t : tasks) {
                    if (t.state == TaskState.QUEUED || t.state == TaskState.DOWNLOADING) activeCount++;
                }
                if (activeCount > 0) {
                    btnSecondBg.setVisibility(View.VISIBLE);
                    int queuedCount = 0;
                    for (DownloadTask t : tasks) {
                        if (t.state == TaskState.QUEUED) queuedCount++;
                    }
                    btnSecond.setText(queuedCount > 0 ? "取消下载与剩余 " + queuedCount + " 个" : "取消当前下载");
                    secondClick = new PreflightTask(9);
                } else {
                    btnSecondBg.setVisibility(View.GONE);
                }
            }
        }

        // detail rows timeline
        List<TaskState> phaseOrder = CollectionsKt.listOf(TaskState.DOWNLOADING, TaskState.VERIFYING, TaskState.INSTALLING, TaskState.CLEANING);
        // -1 means no step has started, 4 means all four steps are past, and -2 marks a failure.
        // Any other state maps to its index in phaseOrder, which is also -1 if the state is not
        // listed.
        int activePhase = switch (cur.state.ordinal()) {
            case 0 -> -1;
            case 5, 8 -> 4;
            case 6, 7 -> -2;
            default -> phaseOrder.indexOf(cur.state);
        };

        // Subtitle for the download step: local files say so; remote ones join the size with
        // either the display name of an official source or "断点续传".
        String downloadText = cur.remoteInfo == null ? "本地安装包" :
                CollectionsKt.joinToString(CollectionsKt.listOfNotNull(cur.totalBytes > 0 ? AppUtils.formatSize(cur.totalBytes) : null, cur.remoteInfo.isOfficial() ? cur.remoteInfo.displayName() : "断点续传"), " · ", "", "", -1, "...", null);
        String verifyText = cur.remoteInfo != null && cur.remoteInfo.isOfficial() ? "包名与官方签名比对" : "SHA-256 与签名比对";
        String installText = cur.installMethod != null ? cur.installMethod.label : (Installer.state == InstallStatus.READY ? "本机 ADB 静默" : "自动选择通道");
        List<String> sublabels = CollectionsKt.listOf(downloadText, verifyText, installText, Prefs.isAutoDelete() ? "成功后自动删除" : "保留安装包");

        // Picks the step that the failure marker lands on: 2 (install) once an install method is
        // set, 1 (verify) when the download is complete, else 0. Example: 10 MB downloaded of 10
        // MB with no method gives 1.
        int failedStep = cur.installMethod != null ? 2 : cur.downloadedBytes >= cur.totalBytes && cur.totalBytes > 0 ? 1 : 0;

        int idx = 0;
        for (HeaderViews row : stepRows) {
            int rowState;
            // Row states: 0 is past, 1 is active, 2 is pending and 3 is failed. With activePhase
            // -2, only the failedStep row gets 3 and the rest fall through to 2, since no index is
            // below -2.
            if (activePhase == -2 && idx == failedStep) {
                rowState = 3;
            } else {
                if (idx < activePhase) rowState = 0;
                else if (idx == activePhase) rowState = 1;
                else rowState = 2;
            }
            int dotColor = switch (rowState) {
                case 0 -> Theme.colorSuccess; case 1 -> -675285;
                case 3 -> Theme.colorWarning; default -> Theme.colorOverlayHigh;
            };
            // Recolours the TopBarDrawable's paint and invalidates it only when the colour
            // actually differs, which avoids a redraw on every refresh.
            Paint paint = row.bar.paint;
            if (paint.getColor() != dotColor) {
                paint.setColor(dotColor);
                row.bar.invalidateSelf();
            }
            switch (rowState) {
                case 0 -> { row.marker.setText("✓"); row.marker.setTextColor(Theme.colorSuccess); }
                case 1 -> { row.marker.setText("●"); row.marker.setTextColor(-675285); }
                case 3 -> { row.marker.setText("!"); row.marker.setTextColor(Theme.colorWarning); }
                default -> { row.marker.setText("○"); row.marker.setTextColor(Theme.colorDivider); }
            }
            row.label.setTextColor(rowState == 2 ? Theme.colorDivider : Theme.colorAccent);
            // sublabels has four entries matched to rows by position; a fifth timeline row would
            // overrun it.
            row.detail.setText(sublabels.get(idx));
            idx++;
        }

        // fail panel
        DownloadTask failedTask = allFinished && selectedTask == null ? (failedTasks.isEmpty() ? null : CollectionsKt.firstOrNull(failedTasks)) : null;
        if (cur.state == TaskState.FAILED) failedTask = cur;
        failClick = null;
        if (failedTask != null) {
            failPanel.setVisibility(View.VISIBLE);
            failPanel.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 24, 0));
            failIcon.setText("!");
            failIcon.setBackground(Theme.createCircleDrawable(Theme.colorRipple));
            failIcon.setTextColor(Theme.colorWarning);
            failTitle.setText(failedTask.title + "：" + failedTask.errorMessage);
            // The diagnostic line combines the task's detail code with the device's Build.MODEL
            // and Android release string.
            failDetail.setText("诊断码 " + failedTask.detail + " · " + Build.MODEL + " · Android " + Build.VERSION.RELEASE);

            String code = failedTask.detail;
            // Intrinsics.areEqual is used so that a null detail falls through to the generic
            // single-task retry instead of throwing.
            if (Intrinsics.areEqual(code, "E-SIGN")) {
                failAction.setText("卸载旧版并重装");
                failActionBtn.setVisibility(View.VISIBLE);
                failClick = new UninstallOldVersion(this, failedTask, 0);
            } else if (Intrinsics.areEqual(code, "E-UNKNOWN-SOURCES")) {
                // The unknown-sources failure gets a different action below API 26
                // (Build.VERSION_CODES.O) than on API 26 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    failAction.setText("去开启权限");
                    failActionBtn.setVisibility(View.VISIBLE);
                    failClick = new SettingsLauncher(this, 5);
                } else {
                    failAction.setText("去打开「未知来源」");
                    failActionBtn.setVisibility(View.VISIBLE);
                    failClick = new SettingsLauncher(this, 6);
                }
            } else {
                failAction.setText("单独重试");
                failActionBtn.setVisibility(View.VISIBLE);
                failClick = new UninstallOldVersion(this, failedTask, 1);
            }
        } else {
            // With no failure to show, a pending prompt reuses the same panel with an "i" icon and
            // no action button. When there is no prompt either, the panel becomes INVISIBLE and
            // keeps its layout space.
            // The install thread may clear the prompt meanwhile, so it is read once.
            String prompt = cur.prompt;
            if (prompt != null) {
                failPanel.setVisibility(View.VISIBLE);
                failPanel.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 24, 0));
                failIcon.setText("i");
                failIcon.setBackground(Theme.createCircleDrawable(-675285));
                failIcon.setTextColor(Theme.colorAccent);
                // the prompt is split at the first full-width comma into headline and detail
                String head;
                // Once the prompt has been shown on the TV, fixed guidance text replaces the
                // prompt's own wording for both lines.
                if (cur.promptShown) {
                    head = "请在电视弹窗里选择「始终允许」";
                } else {
                    // Splits at the first full-width comma. For example, "甲，乙" gives the head "甲"
                    // and the tail "乙". Without a comma, the whole text is the head and the tail
                    // stays empty.
                    int comma = StringsKt.indexOf(prompt, "，", 0, false);
                    head = comma == -1 ? prompt : prompt.substring(0, comma);
                }
                failTitle.setText(head);
                String tail = "";
                if (cur.promptShown) {
                    tail = "这一步只需确认一次，以后安装与卸载都将全自动静默完成";
                } else {
                    int comma = StringsKt.indexOf(prompt, "，", 0, false);
                    if (comma != -1) {
                        tail = prompt.substring(comma + 1);
                    }
                }
                failDetail.setText(tail);
                failActionBtn.setVisibility(View.GONE);
            } else {
                failPanel.setVisibility(View.INVISIBLE);
            }
        }

        // queue list
        queueCount.setText(done + " / " + tasks.size() + " 完成");
        // rows are rebuilt only when the set of task objects changed
        ArrayList<Integer> queueTaskKeys = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(tasks, 10));
        // Identity hash codes track object identity, not content, so a task replaced by an
        // equal-looking new object still forces a rebuild.
        for (DownloadTask t : tasks) {
            queueTaskKeys.add(System.identityHashCode(t));
        }
        boolean needsRebuild = !queueTaskKeys.equals(lastTaskIds);
        if (needsRebuild) {
            lastTaskIds = queueTaskKeys;
            // Clears the views and the holders together, so queueRows stays in step with
            // queueList's children.
            queueList.removeAllViews();
            queueRows.clear();
            for (DownloadTask task : tasks) {
                ImageView rowIcon = new ImageView(activity);
                enableOutlineClip(rowIcon);
                rowIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                rowIcon.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 14, 0));
                // Same icon fallback as the header, except there is no package-icon step; a task
                // without remote info or an existing file gets a drawable built from its title.
                if (task.remoteInfo != null) AppIconLoader.loadAppIcon(task.remoteInfo, new ImageSetter(rowIcon, 0));
                else if (task.file != null && task.file.exists()) AppIconLoader.loadApkIcon(task.file, task.title, new ImageSetter(rowIcon, 1));
                else rowIcon.setImageDrawable(new InitialsDrawable(task.title, 0, 30));

                TextView rowTitle = createText(activity, task.title, 22, Theme.colorAccent, FontWeight.MED, 16);
                TextView rowSubtitle = createText(activity, "", 18, Theme.colorDivider, null, 24);
                if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(rowSubtitle);
                ProgressBarView rowProgress = new ProgressBarView(activity);
                TextView rowStatus = createText(activity, "", 19, Theme.colorDivider, FontWeight.MED, 16);
                if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(rowStatus);

                LinearLayout textColumn = verticalLayoutAuto(activity, 5, 2);
                textColumn.addView(rowTitle);
                textColumn.addView(rowSubtitle);
                textColumn.addView(rowProgress, linearParams(MATCH_PARENT, dpToPx(5), 4));

                LinearLayout row = horizontalLayoutAuto(activity, 16, 2);
                row.setPadding(dpToPx(16), dpToPx(10), dpToPx(16), dpToPx(10));
                row.setClipChildren(false);
                row.addView(rowIcon, linearParams(dpToPx(54), dpToPx(54), 4));
                row.addView(textColumn, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
                row.addView(rowStatus);

                // Each row gets focus styling and a click listener bound to its own task, so the
                // row stays tied to that task object until the next rebuild.
                applyFocusStyle(row, TileSpecs.createDefaultSpec(20, 1.03f, 0, new AppRowHandler(this, task, 1), 8));
                row.setOnClickListener(new ActionClickListener(this, task, 1));

                queueRows.add(new ItemViewHolder(task, row, rowIcon, rowTitle, rowSubtitle, rowProgress, rowStatus));
                queueList.addView(row, linearParams(MATCH_PARENT, dpToPx(82), 4));
            }
        }

        // update row states
        for (ItemViewHolder holder : queueRows) {
            DownloadTask task = holder.item;
            // No row is highlighted as current once everything is finished, even though cur is
            // still set.
            boolean isCurrent = task == cur && !allFinished;

            // once a task is done its icon is reloaded a single time
            if (task.state == TaskState.DONE && !holder.iconReloaded) {
                AppInfo info = task.remoteInfo;
                if (info != null) {
                    // iconReloaded is set before the load starts, so a finished task with remote info
                    // triggers at most one reload for the life of its holder.
                    holder.iconReloaded = true;
                    AppIconLoader.loadAppIcon(info, new ResultHandler(3, holder));
                }
            }

            if (!holder.container.isFocused()) {
                // if focused, don't overwrite background
                holder.container.setBackground(isCurrent ? Theme.createRoundedDrawable(Theme.colorSurface, 20, 0)
                        : task.state == TaskState.FAILED ? Theme.createRoundedDrawable(Theme.colorRipple, 20, 0) : null);
            }

            // A downloading row hides its subtitle line and shows the progress bar in its place;
            // every other state shows the subtitle line as a status caption.
            boolean downloading = task.state == TaskState.DOWNLOADING;
            holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
            holder.subtitle.setVisibility(downloading ? View.GONE : View.VISIBLE);
            if (downloading) {
                holder.progress.setFillFraction(task.progress(), false);
            } else {
                // Caption chosen by ordinal: ordinal 0 shows the size or a queued label, ordinal 5
                // notes whether the ADB method was used, ordinal 6 shows the error message, and
                // every other state shows its own label.
                holder.subtitle.setText(switch (task.state.ordinal()) {
                    case 0 -> task.totalBytes > 0 ? AppUtils.formatSize(task.totalBytes) : "排队中";
                    case 5 -> task.installMethod == InstallMethod.ADB ? "静默安装完成" : "安装完成";
                    case 6 -> task.errorMessage != null ? task.errorMessage : "失败";
                    default -> task.state.label;
                });
                AppUtils.setAdaptiveTextColor(holder.subtitle, task.state == TaskState.FAILED ? Theme.colorWarning : Theme.colorDivider);
            }

            // The right-hand status uses the download percentage for ordinal 1, truncated toward
            // zero; for example, progress 0.999 shows "99%".
            String statusLabel = switch (task.state.ordinal()) {
                case 0 -> "等待";
                case 1 -> (int) (task.progress() * 100) + "%";
                case 5, 8 -> "✓ 完成";
                case 6 -> "✕ 失败";
                case 7 -> "已取消";
                default -> task.state.label;
            };
            holder.status.setText(statusLabel);
            AppUtils.setAdaptiveTextColor(holder.status, switch (task.state.ordinal()) {
                case 1 -> Theme.colorAccent;
                case 5, 8 -> Theme.colorSuccess;
                case 6 -> Theme.colorWarning;
                default -> Theme.colorDivider;
            });
        }
    }

    /**
     * Every section is placed at fixed coordinates inside root. Fields that refresh reads are all
     * assigned before the final refresh call.
     */
    public InstallProgressPage(MainActivity activity) {
        super(activity);
        // build overlay
        root = new FrameLayout(activity);
        // Clipping is turned off so that scaled focus effects on children can draw past their
        // bounds.
        root.setBackground(new IndicatorDrawable(1));
        root.setClipChildren(false);

        // back hint
        TextView backHint = createText(activity, "‹  返回键转到后台，安装不中断", 20, Theme.colorDivider, null, 24);
        addPositionedViewAuto(root, backHint, 160, 74, 0, 24);

        // left column
        iconView = new ImageView(activity); enableOutlineClip(iconView);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER); iconView.setBackground(Theme.createRoundedDrawable(Theme.colorBackground, 44, 0));
        // A fixed 180 dp square icon; the images loaded later are fitted inside it.
        addPositionedView(root, iconView, 160, 210, dpToPx(180), dpToPx(180));

        titleView = createStyledText(activity, "", 22, Theme.colorHighlight, FontWeight.MED, 0.04f);
        subtitleView = createStyledText(activity, "", 64, Theme.colorAccent, FontWeight.LIGHT, -0.01f); subtitleView.setMaxLines(1); subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        detailView = createText(activity, "", 22, Theme.colorDivider, null, 24); if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(detailView);
        // Header text column: the state title, a large single-line task name that ends in an
        // ellipsis when too long, and a detail line.
        LinearLayout headerColumn = verticalLayoutAuto(activity, null, 3);
        headerColumn.addView(titleView);
        LinearLayout.LayoutParams subtitleParams = linearParams(0, 0, 7); subtitleParams.topMargin = dpToPx(10); headerColumn.addView(subtitleView, subtitleParams);
        LinearLayout.LayoutParams detailParams = linearParams(0, 0, 7); detailParams.topMargin = dpToPx(12); headerColumn.addView(detailView, detailParams);
        addPositionedViewAuto(root, headerColumn, 388, 224, dpToPx(800), 16);

        // progress bar
        progressBar = new ProgressBarView(activity);
        countView = createText(activity, "", 21, Theme.colorOutline, null, 24); if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(countView);
        failCountView = createText(activity, "", 21, Theme.colorDivider, null, 24); if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(failCountView);
        LinearLayout progressBox = verticalLayoutAuto(activity, null, 3);
        // The bar is laid out 6 dp high across the full width, with the counters below
        // it.
        progressBox.addView(progressBar, linearParams(MATCH_PARENT, dpToPx(6), 4));
        FrameLayout counterRow = new FrameLayout(activity);
        // Gravity.START and Gravity.END pin the two counters to
        // opposite ends of one line.
        counterRow.addView(countView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START));
        counterRow.addView(failCountView, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.END));
        LinearLayout.LayoutParams counterParams = linearParams(MATCH_PARENT, WRAP_CONTENT, 4); counterParams.topMargin = dpToPx(14); progressBox.addView(counterRow, counterParams);
        addPositionedViewAuto(root, progressBox, 160, 520, dpToPx(1000), 16);

        // task timeline
        LinearLayout timeline = horizontalLayoutAuto(activity, 18, 2);
        // These four labels must stay in the same order as phaseOrder and sublabels in refresh.
        for (String label : CollectionsKt.listOf("下载安装包", "签名与完整性", "静默 / 系统安装", "自动清理")) {
            // This drawable's paint is the one refresh recolours for each step; the row keeps a
            // reference to it through HeaderViews.
            TopBarDrawable bar = new TopBarDrawable(Theme.colorOverlayHigh, dpToPx(2));
            TextView dot = createText(activity, "•", 18, Theme.colorDivider, FontWeight.MED, 16); dot.setGravity(Gravity.CENTER);
            TextView labelView = createText(activity, label, 21, Theme.colorDivider, FontWeight.MED, 16);
            TextView sublabelView = createText(activity, "", 18, Theme.colorDivider, null, 24); if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(sublabelView);

            LinearLayout stepRow = verticalLayoutAuto(activity, 10, 2);
            stepRow.setPadding(0, dpToPx(20), 0, 0);
            stepRow.setBackground(bar);

            LinearLayout topLine = horizontalLayoutAuto(activity, 10, 2);
            topLine.addView(dot, linearParams(dpToPx(24), dpToPx(24), 4));
            topLine.addView(labelView);
            stepRow.addView(topLine);
            stepRow.addView(sublabelView);

            stepRows.add(new HeaderViews(stepRow, bar, dot, labelView, sublabelView));
            timeline.addView(stepRow, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        }
        addPositionedViewAuto(root, timeline, 160, 640, dpToPx(1000), 16);

        // failure panel
        failPanel = horizontalLayoutAuto(activity, 20, 2);
        // Panel layout: an icon circle, a two-line text block that takes the spare width, and an
        // action button at the end.
        failPanel.setBackground(Theme.createRoundedDrawable(Theme.colorSurface, 24, 0));
        setPaddingScaled(22, failPanel, dpToPx(28), dpToPx(22), dpToPx(24));
        failPanel.setGravity(Gravity.CENTER_VERTICAL); failPanel.setClipChildren(false); failPanel.setClipToPadding(false);
        failIcon = createText(activity, "i", 22, Theme.colorAccent, FontWeight.BOLD, 16); failIcon.setGravity(Gravity.CENTER);
        failIcon.setBackground(Theme.createCircleDrawable(-675285));
        failTitle = createText(activity, "", 23, Theme.colorAccent, FontWeight.MED, 16); failTitle.setMaxLines(2);
        failDetail = createText(activity, "", 20, Theme.colorOutline, null, 24); failDetail.setMaxLines(2);
        failAction = createText(activity, "", 21, Theme.colorAccent, FontWeight.MED, 16);
        failActionBtn = horizontalLayoutAuto(activity, null, 3);
        setPaddingScaled(14, failActionBtn, dpToPx(24), dpToPx(14), dpToPx(24));
        failActionBtn.addView(failAction);
        failPanel.addView(failIcon, linearParams(dpToPx(34), dpToPx(34), 4));
        LinearLayout failTextHolder = verticalLayoutAuto(activity, 6, 2);
        failTextHolder.addView(failTitle); failTextHolder.addView(failDetail);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1);
        failPanel.addView(failTextHolder, textParams);
        applyFocusStyle(failActionBtn, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        // The panel click listeners are wired once here, while the Function0 fields they relate to
        // are swapped by every refresh.
        failActionBtn.setOnClickListener(new install.ActionClickListener(this, 0));
        failPanel.addView(failActionBtn);
        addPositionedViewAuto(root, failPanel, 160, 800, dpToPx(1000), 16);

        // queue panel
        queueCount = createText(activity, "", 20, Theme.colorDivider, null, 24); if (SdkVersion.supportsLollipop) ViewStyles.enableTabularNumbers(queueCount);
        queueList = verticalLayoutAuto(activity, 8, 2);
        queueList.setClipChildren(false); queueList.setClipToPadding(false); setPaddingScaled(14, queueList, dpToPx(6), dpToPx(6), dpToPx(6));
        queueScroll = new VerticalSnapScrollView(activity, 20, 28);
        queueScroll.addView(queueList);

        LinearLayout queueRoot = verticalLayoutAuto(activity, null, 3);
        queueRoot.setPadding(0, 0, 0, 0); queueRoot.setClipChildren(false); queueRoot.setClipToPadding(false);
        FrameLayout queueHeader = new FrameLayout(activity); queueHeader.setPadding(dpToPx(16), 0, dpToPx(16), 0);
        queueHeader.addView(createText(activity, "队列", 22, Theme.colorDivider, FontWeight.MED, 16), new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.START));
        // Gravity.BOTTOM | Gravity.END puts the completion count at the bottom
        // right of the header row.
        queueHeader.addView(queueCount, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        queueRoot.addView(queueHeader, linearParams(MATCH_PARENT, WRAP_CONTENT, 4));
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1); scrollParams.topMargin = dpToPx(16);
        // Weight 1 with zero height lets the scroll view fill whatever space the header and
        // buttons leave.
        queueRoot.addView(queueScroll, scrollParams);

        // buttons
        btnMain = createText(activity, "在后台继续", 23, Theme.colorAccent, FontWeight.MED, 16);
        btnMainBg = horizontalLayoutAuto(activity, null, 3);
        btnMainBg.setGravity(Gravity.CENTER);
        btnMainBg.addView(btnMain);
        btnSecond = createText(activity, "", 22, Theme.colorOutline, null, 24);
        btnSecondBg = horizontalLayoutAuto(activity, null, 3);
        btnSecondBg.setGravity(Gravity.CENTER);
        btnSecondBg.addView(btnSecond);
        // Created before the Installer.addListener call so the same instance can later be removed
        // in onClosed.
        installListener = new SettingsLauncher(this, 0);
        // Starting actions used only until the first refresh, which runs at the end of this
        // constructor and replaces them.
        mainClick = new DispatchTask(activity, this, 6);
        secondClick = new PreflightTask(1);

        applyFocusStyle(btnMainBg, TileSpecs.createPrimaryButtonSpec(999, 1.05f));
        btnMainBg.setOnClickListener(new install.ActionClickListener(this, 1));
        applyFocusStyle(btnSecondBg, TileSpecs.createTintedSpec(999, Theme.colorOverlayLow, 1.05f, null));
        btnSecondBg.setOnClickListener(new install.ActionClickListener(this, 2));

        LinearLayout.LayoutParams mainParams = linearParams(MATCH_PARENT, dpToPx(72), 4); mainParams.topMargin = dpToPx(14); queueRoot.addView(btnMainBg, mainParams);
        LinearLayout.LayoutParams secondParams = linearParams(MATCH_PARENT, dpToPx(68), 4); secondParams.topMargin = dpToPx(12); queueRoot.addView(btnSecondBg, secondParams);
        addPositionedView(root, queueRoot, 1260, 210, dpToPx(500), dpToPx(806));

        // Registers before the first refresh. If the task list is already empty, that refresh
        // dismisses the overlay straight away.
        Installer.addListener(installListener);
        refresh();
    }

    @Override public final FrameLayout getRoot() { return root; }
    @Override public final LinearLayout getInitialFocus() { return btnMainBg; }

    /**
     * Starts as null, so the first refresh never equals it and always loads the header icon.
     */
    public String lastStatusKey;
    /**
     * When non-null and still in the task list, refresh features this task instead of choosing one
     * automatically.
     */
    public DownloadTask selectedTask;

    /**
     * Unregisters installListener, so this page stops receiving Installer updates.
     */
    @Override public final void onClosed() {
        // Stop listening; if nothing is left running, drop the finished tasks
        Installer.listeners.remove(installListener);
        if (!Installer.hasUnfinishedTasks()) {
            // Removal runs while locked on Installer.tasks, so it cannot interleave with other
            // code that locks the same list.
            synchronized (Installer.tasks) {
                CollectionsKt.removeAll(Installer.tasks, new ResultMapper(3));
            }
            // Listeners are notified only after the lock is released. When tasks are still running
            // they are left in place and a 2.8-second message is shown instead.
            Installer.notifyListeners();
        } else {
            activity.showMessage("安装在后台继续，右上角可随时查看进度", 2800L);
        }
    }

}
