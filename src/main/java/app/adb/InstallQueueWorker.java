/*
 * Loop run on a dedicated thread that passes each task from Installer.taskQueue to
 * Installer.INSTANCE.install. Because it handles one task at a time, installs never overlap.
 */
package app.adb;

// 从任务队列逐个取出任务并串行处理
public final class InstallQueueWorker implements Runnable {
    @Override
    public void run() {
        try {
            while (true) {
                DownloadTask task = (DownloadTask) Installer.taskQueue.take();
                try {
                    Installer.INSTANCE.install(task);
                } catch (Throwable ignored) {
                    // 单个任务出错不影响后续任务
                }
                // Listeners are notified after every task, even when install threw.
                Installer.notifyListeners();
            }
        } catch (Throwable t) {
            // Anything thrown outside install ends the loop and is rethrown.
            throw sneakyThrow(t);
        }
    }

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
