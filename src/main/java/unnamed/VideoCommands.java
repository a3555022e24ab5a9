package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class VideoCommands {
  private static final int FPS = 25;

  /**
   * Shows every photo in order for secondsPerPhoto seconds, fitted into a size x size square
   * (rounded down to even) on black, lays the overlays (PNG with alpha, may be empty) scaled to
   * the square on top in order for the whole video, and adds the music (may be null) cut to the
   * video's length (as AAC). Writes an H.264 yuv420p .mp4 at 25 fps, overwriting out.
   */
  public static String[] buildSlideshowCommand(List<String> photos, int secondsPerPhoto, int size,
                                               List<String> overlays, String music, String out) {
    int side = size / 2 * 2;
    String total = String.valueOf(photos.size() * secondsPerPhoto);
    List<String> args = new ArrayList<>();
    args.add("-y");
    for (String photo : photos) {
      addImage(args, photo, String.valueOf(secondsPerPhoto));
    }
    for (String overlay : overlays) {
      addImage(args, overlay, total);
    }
    StringBuilder filter = new StringBuilder();
    StringBuilder concat = new StringBuilder();
    for (int i = 0; i < photos.size(); i++) {
      filter.append("[").append(i).append(":v]scale=").append(side).append(":").append(side)
          .append(":force_original_aspect_ratio=decrease,pad=").append(side).append(":")
          .append(side).append(":(ow-iw)/2:(oh-ih)/2,setsar=1,fps=").append(FPS)
          .append(",format=yuv420p[p").append(i).append("];");
      concat.append("[p").append(i).append("]");
    }
    filter.append(concat).append("concat=n=").append(photos.size()).append(":v=1:a=0[v0]");
    for (int i = 0; i < overlays.size(); i++) {
      filter.append(";[").append(photos.size() + i).append(":v]scale=").append(side).append(":")
          .append(side).append(",format=rgba[o").append(i).append("];[v").append(i).append("][o")
          .append(i).append("]overlay=0:0[v").append(i + 1).append("]");
    }
    filter.append(";[v").append(overlays.size()).append("]format=yuv420p[out]");
    if (music != null) {
      args.add("-i");
      args.add(music);
    }
    args.add("-filter_complex");
    args.add(filter.toString());
    args.add("-map");
    args.add("[out]");
    if (music != null) {
      args.add("-map");
      args.add((photos.size() + overlays.size()) + ":a:0");
      args.add("-c:a");
      args.add("aac");
    }
    String[] tail = {"-c:v", "libx264", "-pix_fmt", "yuv420p", "-r", String.valueOf(FPS),
        "-t", total, out};
    Collections.addAll(args, tail);
    return args.toArray(new String[0]);
  }

  private static void addImage(List<String> args, String path, String seconds) {
    // The GIF reader has no loop option, so a .gif is read as a still by the image reader.
    if (path.toLowerCase(Locale.ROOT).endsWith(".gif")) {
      Collections.addAll(args, "-f", "image2", "-c:v", "gif");
    }
    args.add("-loop");
    args.add("1");
    args.add("-framerate");
    args.add(String.valueOf(FPS));
    args.add("-t");
    args.add(seconds);
    args.add("-i");
    args.add(path);
  }
}
