package unnamed;

public class AudioCommands {
  /**
   * Cuts [startSec, startSec + durationSec) of src into out, overwriting it. The audio is
   * re-encoded by the extension of out (MP3 for .mp3, AAC otherwise), so the cut is exact;
   * embedded cover art is dropped.
   */
  public static String[] buildTrimCommand(String src, int startSec, int durationSec, String out) {
    String codec = out.toLowerCase().endsWith(".mp3") ? "libmp3lame" : "aac";
    return new String[]{"-y", "-ss", String.valueOf(startSec), "-i", src,
        "-t", String.valueOf(durationSec), "-vn", "-c:a", codec, out};
  }
}
