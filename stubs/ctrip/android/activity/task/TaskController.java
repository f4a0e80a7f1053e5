package ctrip.android.activity.task;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Stand-in for the platform's background tasks: runnables run one after another on a worker
 * thread.
 */
public class TaskController {
    private static TaskController instance;
    private final Handler worker;

    private TaskController() {
        HandlerThread thread = new HandlerThread("TaskController");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public static synchronized TaskController get() {
        if (instance == null || !instance.worker.getLooper().getThread().isAlive()) {
            instance = new TaskController();
        }
        return instance;
    }

    public void executeRunnableOnThread(Runnable runnable) {
        worker.post(runnable);
    }
}
