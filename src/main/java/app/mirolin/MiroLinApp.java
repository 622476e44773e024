/*
 * Keeps the running Application object in a static field so other code can reach it once the
 * process has started.
 */
package app.mirolin;

import android.app.Application;

// 应用入口：在 Application 启动时保存全局实例
public final class MiroLinApp extends Application {
    public static MiroLinApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
