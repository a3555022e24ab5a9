/*
 * Keeps one process-wide runner that first fetches the ffmpeg executable into the app's files
 * directory and then runs it with the given arguments on a background thread. loadBinary has to
 * succeed before execute, since run refuses a binary that cannot be executed. Downloads are
 * serialized by their own lock. The running flag, read and written under this object's monitor,
 * lets only one command start at a time and is cleared on the main thread just before the result
 * callbacks. Output lines are parsed for the input duration and the time reached to report
 * progress, and a main-thread timer can kill a command that passes its timeout.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads the ffmpeg executable into the files dir and runs it, one command at a time, off the
 * main thread; every callback is posted to the main thread.
 */
public class FFmpegRunner {
  /**
   * Matches a progress stamp such as time=00:01:05.40, capturing hours, minutes and seconds with
   * an optional fraction.
   */
  private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
  /**
   * Matches an input length line such as Duration: 00:00:30.00; seconds() turns either kind of
   * match into seconds.
   */
  private static final Pattern DURATION =
      Pattern.compile("Duration: (\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
  private static FFmpegRunner instance;
  private final Context context;
  /**
   * Every callback and the timeout killer are posted through this handler, so they run on the main
   * thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Keeps two loadBinary threads from writing the same temp file at the same time.
   */
  private final Object downloadLock = new Object();
  /**
   * Limit in ms per command; 0 means none.
   */
  private long timeout;
  /**
   * Both fields are read and written under this object's monitor. process is set right after the
   * process starts and cleared when run ends.
   */
  private boolean running;
  private Process process;

  private FFmpegRunner(Context context) {
    this.context = context;
  }

  public static synchronized FFmpegRunner getInstance(Context context) {
    if (instance == null) {
      // Keeps the application context, so the singleton does not hold on to an activity.
      instance = new FFmpegRunner(context.getApplicationContext());
    }
    return instance;
  }

  public void setTimeout(long ms) {
    timeout = ms;
  }

  private File getBinary() {
    return new File(context.getFilesDir(), "ffmpeg");
  }

  /**
   * Downloads the binary from the first URL that answers 200, unless it is already there.
   */
  public void loadBinary(final String[] urls, final BinaryLoadHandler callback) {
    new Thread(() -> {
      final boolean ok = download(urls);
      handler.post(() -> {
        if (ok) {
          callback.onSuccess();
        } else {
          callback.onFailure();
        }
        callback.onFinish();
      });
    }).start();
  }

  private boolean download(String[] urls) {
    synchronized (downloadLock) {
      return downloadOnce(urls);
    }
  }

  private boolean downloadOnce(String[] urls) {
    File binary = getBinary();
    // An existing file counts as done: it is only marked executable and is not downloaded again.
    if (binary.exists()) {
      return binary.setExecutable(true);
    }
    // The body goes to a side file that is renamed to the real name only after it has been read in
    // full. A download that breaks halfway therefore never leaves a partial binary under the real
    // name.
    File temp = new File(binary.getPath() + ".tmp");
    for (String url : urls) {
      try {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(20000);
        connection.setConnectTimeout(20000);
        try {
          // A non-200 answer skips to the next URL; the finally block still disconnects.
          if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            continue;
          }
          binary.getParentFile().mkdirs();
          InputStream in = connection.getInputStream();
          OutputStream out = new FileOutputStream(temp);
          try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
              out.write(buffer, 0, read);
            }
          } finally {
            out.close();
            in.close();
          }
        } finally {
          connection.disconnect();
        }
        // If the rename fails, or anything above threw, the temp file is deleted below and the
        // next URL is tried.
        if (temp.renameTo(binary)) {
          return binary.setExecutable(true);
        }
      } catch (Throwable e) {
        // tries the next URL
      }
      temp.delete();
    }
    // Reached when the list is empty or every URL failed.
    return false;
  }

  public synchronized boolean isCommandRunning() {
    return running;
  }

  /**
   * Destroys the running process; its run then reports failure and finish.
   */
  public synchronized void killRunningProcesses() {
    if (process != null) {
      process.destroy();
    }
  }

  /**
   * Throws IllegalStateException while another command is running.
   */
  public synchronized void execute(final String[] args, final CommandResponseHandler callback) {
    // The check and the set happen under the monitor, so two callers cannot both start a command.
    if (running) {
      throw new IllegalStateException("FFmpeg command is already running");
    }
    running = true;
    new Thread(() -> run(args, callback)).start();
  }

  private void run(String[] args, final CommandResponseHandler callback) {
    final long start = System.currentTimeMillis();
    // onStart is queued before any other work, so it comes before every onProgress and before the
    // result.
    handler.post(callback::onStart);
    final StringBuilder output = new StringBuilder();
    boolean ok = false;
    // One Runnable instance is used, so removeCallbacks in the finally block cancels exactly the
    // timer posted below.
    Runnable killer = this::killRunningProcesses;
    try {
      File binary = getBinary();
      if (!binary.canExecute()) {
        throw new IllegalStateException("FFmpeg binary is missing: " + binary);
      }
      List<String> command = new ArrayList<>();
      command.add(binary.getPath());
      Collections.addAll(command, args);
      // Stderr is merged into stdout, so one reader sees both streams and neither pipe fills up
      // unread.
      Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
      synchronized (this) {
        process = p;
      }
      if (timeout > 0) {
        handler.postDelayed(killer, timeout);
      }
      // Starts from the caller's expected length. If that is 0, each Duration line raises it to
      // the longest input seen, so inputs of 12 s and 30 s give 30.
      float expected = callback.expectedSeconds;
      BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          output.append(line).append('\n');
          Matcher duration = DURATION.matcher(line);
          if (callback.expectedSeconds == 0 && duration.find()) {
            expected = Math.max(expected, seconds(duration));
          }
          Matcher time = TIME.matcher(line);
          if (time.find()) {
            final String message = line;
            final float reached = seconds(time);
            // Percent of the expected length, capped at 100: reaching 15 s of 30 gives 50. With no
            // known length it stays 0.
            final float progress = expected > 0 ? Math.min(100, reached * 100 / expected) : 0;
            handler.post(() -> callback.onProgress(message, progress, (long) reached));
          }
        }
      } finally {
        reader.close();
      }
      // Only exit code 0 counts as success.
      ok = p.waitFor() == 0;
    } catch (Throwable e) {
      // An exception, such as the missing binary thrown above, is added to the output, so
      // onFailure carries it.
      output.append(e).append('\n');
    } finally {
      // Cancels a pending kill so that it cannot hit a later command's process.
      handler.removeCallbacks(killer);
      synchronized (this) {
        process = null;
      }
    }
    final boolean success = ok;
    final long elapsed = System.currentTimeMillis() - start;
    handler.post(() -> {
      // running is cleared here, just before the callbacks, so onSuccess, onFailure or onFinish
      // can start the next command without getting the IllegalStateException.
      synchronized (this) {
        running = false;
      }
      if (success) {
        callback.onSuccess(elapsed);
      } else {
        callback.onFailure(output.toString());
      }
      callback.onFinish();
    });
  }

  /**
   * Hours times 3600, plus minutes times 60, plus seconds: 01:02:03.5 gives 3723.5.
   */
  private static float seconds(Matcher m) {
    return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
        + Float.parseFloat(m.group(3));
  }
}
