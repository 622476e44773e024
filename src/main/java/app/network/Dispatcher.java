/*
 * Static holder for a main-thread Handler and a fixed pool of four worker threads, used to run
 * tasks off the main thread and deliver their results back to it.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class Dispatcher {
    public static final ExecutorService executor;
    public static final Handler mainHandler;

    static {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * Removal matches the exact Runnable instance, so only the object returned by postDelayed can
     * cancel it; null is ignored.
     */
    public static void cancel(MainThreadTask mainThreadTask) {
        if (mainThreadTask != null) {
            mainHandler.removeCallbacks(mainThreadTask);
        }
    }

    public static MainThreadTask postDelayed(long delayMillis, Function0 action) {
        MainThreadTask mainThreadTask = new MainThreadTask(action, 0);
        mainHandler.postDelayed(mainThreadTask, delayMillis);
        return mainThreadTask;
    }

    public static void runAsync(Function0 task, Function1 callback) {
        executor.execute(new BackgroundTask(task, callback, 0));
    }

    public static void runOnMain(Function0 action) {
        // On the main thread the action runs synchronously before this returns; on any other
        // thread it is queued and runs later.
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            action.invoke();
        } else {
            mainHandler.post(new MainThreadTask(action, 1));
        }
    }

}
