package unnamed;

/**
 * Result of FFmpegRunner.loadBinary, reported on the main thread: onSuccess or onFailure, then
 * onFinish.
 */
public interface BinaryLoadHandler {
  void onSuccess();

  void onFailure();

  void onFinish();
}
