/*
 * Groups the views of one row on the install progress page with the DownloadTask that row shows.
 */
package install;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adb.DownloadTask;

import ui.ProgressBarView;

public final class ItemViewHolder {
    public final LinearLayout container;
    public final ImageView icon;
    public final DownloadTask item;
    /**
     * Starts false in every new holder, and nothing in this class changes it.
     */
    public boolean pending;
    public final ProgressBarView progress;
    public final TextView status;
    public final TextView title;

    /**
     * Argument order differs from field order: textView2 becomes title and textView3 becomes
     * subtitle.
     */
    public ItemViewHolder(DownloadTask downloadTask, LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, ProgressBarView progressBarView, TextView textView3) {
        this.item = downloadTask;
        this.container = linearLayout;
        this.icon = imageView;
        this.title = textView2;
        this.progress = progressBarView;
        this.status = textView3;
        this.pending = false;
    }
}
