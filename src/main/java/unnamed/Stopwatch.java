package unnamed;

public class Stopwatch {

    /**
     * Last time when stopwatch reading was updated
     */
    private long lastTick;

    /**
     * Elapsed time in ms
     */
    private long elapsed;

    /**
     * Whether stopwatch was paused
     */
    private boolean paused;

    /**
     * Resets stopwatch and starts its measuring
     */
    public void reset() {
        elapsed = 0;
        lastTick = Clock.currentTimeMillis();
        paused = false;
    }

    /**
     * Updates the stopwatch reading
     */
    private void update() {
        long currentTick = Clock.currentTimeMillis();
        if (!paused) {
            elapsed += (currentTick - lastTick);
        }
        lastTick = currentTick;
    }

    /**
     * Pause the measure on stopwatch
     */
    public void pause() {
        update();
        paused = true;
    }

    /**
     * Resume the measure on stopwatch, when it was in paused state
     */
    public void resume() {
        update();
        paused = false;
    }

    /**
     * Get the elapsed time in ms, not counting the time while stopwatch was paused
     */
    public long getElapsed() {
        update();
        return elapsed;
    }

}
