package tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs small jobs off the UI thread, one after another in the order they were handed in.
 */
public class BackgroundTask {

    public interface Task {
        void execute();
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void run(final Task task) {
        EXECUTOR.execute(task::execute);
    }
}
