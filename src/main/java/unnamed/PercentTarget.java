/*
 * Adapts byte progress from ProgressTarget into a whole-number percentage for subclasses. The
 * start, complete and reset hooks do nothing here.
 */
package unnamed;

public abstract class PercentTarget<Z> extends ProgressTarget<String, Z> {
    public PercentTarget(String key) {
        super(key);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long read, long total) {
        // Multiplying before dividing keeps integer precision: read 512 of total 2048 gives 51200
        // / 2048 = 25. ProgressTarget calls this only after ruling out total <= 0.
        int percent = (int) (read * 100 / total);
        onPercent(percent);
    }

    public abstract void onPercent(int percent);

    @Override
    public void onComplete() {

    }

    @Override
    public void onReset() {

    }
}
