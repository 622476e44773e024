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
    public boolean iconReloaded;
    public final ProgressBarView progress;
    public final TextView status;
    public final TextView subtitle;

    /**
     * Argument order differs from field order, and the title argument is not stored.
     */
    public ItemViewHolder(DownloadTask item, LinearLayout container, ImageView icon, TextView title, TextView subtitle, ProgressBarView progress, TextView status) {
        this.item = item;
        this.container = container;
        this.icon = icon;
        this.subtitle = subtitle;
        this.progress = progress;
        this.status = status;
        this.iconReloaded = false;
    }
}
