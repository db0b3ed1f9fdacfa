/*
 * Captures the arguments of a Penthouse.openTextField call so it can run later as a Runnable, and
 * run replays them in the same order on the held Penthouse instance.
 */
package jp.co.telladex.penthouse;

final class DeferredPenthouseCall implements Runnable {
    final Penthouse penthouse;
    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;
    private final int width;
    private final int height;
    private final int padding;
    private final int duration;
    private final boolean animated;
    private final int delay;
    private final int flags;

    /**
     * Stores every argument as given, with no checks, and all fields are final, so each run
     * repeats the same call.
     */
    DeferredPenthouseCall(Penthouse penthouse, int startX, int startY, int endX, int endY, int width, int height, int padding, int duration, boolean animated, int delay, int flags) {
        this.penthouse = penthouse;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.duration = duration;
        this.animated = animated;
        this.delay = delay;
        this.flags = flags;
    }

    @Override
    public final void run() {
        // The last argument is always 1 and is not part of the captured state.
        this.penthouse.openTextField(this.startX, this.startY, this.endX, this.endY, this.width, this.height, this.padding, this.duration, this.animated, this.delay, this.flags, 1);
    }
}
