/*
 * Plays the game from the console. main starts the play test through JUnit so that Robolectric can
 * set up Android, and the test builds Penthouse and starts its render thread on a DeviceScreen. It
 * then carries out one command per input line. After each command the main looper is idled, so
 * work the command posted, such as closing a text field, runs before the next line is read.
 */
package jp.co.telladex.penthouse;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start on this machine: Penthouse under Robolectric on a DeviceScreen, played by the
 * commands on standard input (tap, type TEXT, wait MS, shot FILE, quit).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	public static void main(String[] args) {
		// The exit status is 0 only when the run succeeded; failures print their stack traces
		// first.
		Result result = JUnitCore.runClasses(Play.class);
		for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		// Log output, debugLog messages included, goes to standard output.
		ShadowLog.stream = System.out;
		Penthouse penthouse = Robolectric.setupActivity(Penthouse.class);
		// Runs what onCreate posted before the surface starts.
		shadowOf(Looper.getMainLooper()).idle();
		GameSurfaceView view = (GameSurfaceView) penthouse.layout.getChildAt(0);
		DeviceScreen screen = new DeviceScreen(view);
		penthouse.surfaceHolder = screen;
		view.surfaceCreated(screen);

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// Stops once an "end" row has finished the activity, at end of input, or on quit.
		while (!penthouse.isFinishing() && (line = in.readLine()) != null && !line.equals("quit")) {
			// Splitting at the first space only keeps the spaces in typed text.
			String[] command = line.trim().split(" ", 2);
			try {
				switch (command[0]) {
				case "tap":
					// The press ends a wait; the release completes the gesture.
					penthouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
					penthouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
					break;
				case "type":
					// Types into whichever field has focus; "type" alone submits empty text.
					View focus = penthouse.layout.findFocus();
					if (focus instanceof EditText) {
						((EditText) focus).setText(command.length > 1 ? command[1] : "");
						((EditText) focus).onEditorAction(EditorInfo.IME_ACTION_DONE);
					} else {
						System.out.println("no text field is open");
					}
					break;
				case "wait":
					// Sleeps in real time so the render thread runs, and moves the main looper's
					// clock on 10 ms at a time so delayed posts and animations advance.
					for (long end = System.currentTimeMillis() + Long.parseLong(command[1]); System.currentTimeMillis() < end; ) {
						Thread.sleep(10);
						shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
					}
					break;
				case "shot":
					Bitmap frame;
					synchronized (screen) {
						// Copies the frame while holding the screen's lock, as the tests do when
						// reading it.
						frame = screen.bitmap.copy(Bitmap.Config.ARGB_8888, true);
					}
					// Open text fields lie over the surface
					Canvas canvas = new Canvas(frame);
					for (int i = 1; i < penthouse.layout.getChildCount(); i++) {
						View field = penthouse.layout.getChildAt(i);
						if (field.getVisibility() != View.VISIBLE) continue;
						canvas.save();
						// getX and getY include the translation, so a field that is still sliding
						// is drawn where it currently is.
						canvas.translate(field.getX(), field.getY());
						field.draw(canvas);
						canvas.restore();
					}
					FileOutputStream out = new FileOutputStream(command[1]);
					frame.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
					break;
				default:
					throw new IllegalArgumentException(line);
				}
			} catch (Exception e) {
				// A bad command, a missing or non-numeric argument, or a failed write prints the
				// error, and the loop goes on.
				System.out.println(e + "; commands: tap, type TEXT, wait MS, shot FILE, quit");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (penthouse.isFinishing()) System.out.println("the game is over");
		// Stops the render thread before the test returns.
		view.surfaceDestroyed(screen);
	}
}
