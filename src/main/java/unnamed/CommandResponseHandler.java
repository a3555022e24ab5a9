package unnamed;

/**
 * Callbacks of FFmpegRunner.execute, all on the main thread: onStart, onProgress per progress
 * line, onSuccess or onFailure, then onFinish.
 */
public abstract class CommandResponseHandler {
  /**
   * Expected length in seconds of what the command produces; 0 means unknown, so the longest
   * input duration the tool reports is used instead.
   */
  final float expectedSeconds;

  public CommandResponseHandler(float expectedSeconds) {
    this.expectedSeconds = expectedSeconds;
  }

  public abstract void onStart();

  /**
   * progress is a percent 0..100 of the expected length, seconds the time reached and message
   * the output line that reported it.
   */
  public abstract void onProgress(String message, float progress, long seconds);

  public abstract void onSuccess(long executionTimeMs);

  /**
   * message is the collected output of the tool, or the error when it could not run.
   */
  public abstract void onFailure(String message);

  public abstract void onFinish();
}
