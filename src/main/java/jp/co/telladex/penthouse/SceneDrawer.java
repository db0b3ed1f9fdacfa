/*
 * Keeps each render pass at least a frame long by sleeping out the rest of it.
 */
package jp.co.telladex.penthouse;

/**
 * Paces the render loop at about 30 frames a second.
 */
final class SceneDrawer
{
	/**
	 * Integer division makes this 33 ms, a little over 30 frames a second.
	 */
	private static final long FRAME_MILLIS = 1000 / 30;
	private long frameStartTime = System.currentTimeMillis();

	/**
	 * Sleeps what is left of the frame. Returns true so the next pass draws, false only when the
	 * sleep is interrupted.
	 */
	boolean nextFrame() {
		// If the frame started 10 ms ago, left is 23 ms; after an overrun, left is negative, the
		// sleep is skipped and the next frame counts from now.
		long left = frameStartTime + FRAME_MILLIS - System.currentTimeMillis();
		try {
			if (left > 0) Thread.sleep(left);
		} catch (InterruptedException e) {
			return false;
		}
		frameStartTime = System.currentTimeMillis();
		return true;
	}
}
