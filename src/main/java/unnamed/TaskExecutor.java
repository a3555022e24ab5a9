package unnamed;

import android.os.AsyncTask;

public class TaskExecutor {
  /**
   * Runs the task on the shared thread pool, so tasks do not wait for each other.
   */
  @SafeVarargs
  public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
  }
}
