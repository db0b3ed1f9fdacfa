/*
 * Runs Penthouse under Robolectric with native graphics and checks script rows by feeding them to
 * analyzeScript, drawing frames into a bitmap and reading pixels back. Test coordinates are base
 * units used as pixels, which holds while the display is 320 pixels wide and scaleX is 1. Some
 * tests start the render thread on a DeviceScreen and wait for the script to pause; the rest run
 * rows directly on the calling thread.
 */
package jp.co.telladex.penthouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PenthouseTest {
	/**
	 * Colours the test images should show; the exact-match checks expect pixels that are neither
	 * scaled nor blended.
	 */
	private static final int ROOM = Color.rgb(46, 58, 89);
	private static final int PHOTO = Color.rgb(138, 125, 85);
	private static final int SOFA = Color.rgb(224, 123, 57);
	private static final int LAMP = Color.rgb(245, 213, 71);
	private static final int MOON = Color.rgb(200, 200, 210);

	private Penthouse penthouse;
	private GameSurfaceView view;

	@Before
	public void setUp() {
		// setupActivity runs onCreate, so the script is loaded and the surface view is child 0 of
		// layout.
		penthouse = Robolectric.setupActivity(Penthouse.class);
		view = (GameSurfaceView) penthouse.layout.getChildAt(0);
	}

	@After
	public void tearDown() {
		// Stops any render thread a test started, so it cannot run into the next test.
		view.surfaceDestroyed(null);
	}

	private void run(String... rows) {
		// A row that fails is logged and skipped by analyzeScript, so later rows still run.
		for (String row : rows) penthouse.analyzeScript(row);
	}

	/** One frame through GameSurfaceView.onDraw, then the UI thread runs what it posted. */
	private Bitmap draw() {
		// The frame matches a 320-wide screen; idling the main looper afterwards runs whatever
		// drawing posted, such as popup visibility changes.
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		view.onDraw(new Canvas(frame));
		shadowOf(Looper.getMainLooper()).idle();
		return frame;
	}

	/** Whether a pixel in the area is near the colour (text edges are blended). */
	private static boolean has(Bitmap frame, int color, int left, int top, int right, int bottom) {
		// right and bottom are exclusive. The summed channel difference must stay under 64:
		// against Color.RED, (200, 0, 0) differs by 55 and matches, while (190, 0, 0) differs by
		// 65 and does not.
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++) {
				int pixel = frame.getPixel(x, y);
				if (Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
						+ Math.abs(Color.blue(pixel) - Color.blue(color)) < 64) return true;
			}
		return false;
	}

	/** Starts the render thread on a DeviceScreen, as Play does, and waits for the script's first wait. */
	private DeviceScreen start() throws InterruptedException {
		DeviceScreen screen = new DeviceScreen(view);
		penthouse.surfaceHolder = screen;
		view.surfaceCreated(screen);
		awaitKeyWait();
		return screen;
	}

	private void awaitKeyWait() throws InterruptedException {
		// Polls for up to 500 × 10 ms = 5 s, then gives the render thread 200 ms more to draw the
		// frame after the wait.
		for (int i = 0; i < 500 && !penthouse.keyWait; i++) Thread.sleep(10);
		assertTrue(penthouse.keyWait);
		Thread.sleep(200);
	}

	@Test
	public void startPlaysTheOpeningRowsThenSceneZero() throws InterruptedException {
		DeviceScreen screen = start();
		// These values come from the packaged script's opening rows.
		assertEquals("3", penthouse.variables.get("R3"));
		assertEquals(0, penthouse.getCurrentScene(penthouse.scriptAnalysisRow));
		// Only four bytes are read, so the row need only begin with "wait".
		assertEquals("wait", penthouse.readScriptRow(penthouse.scriptRowBytes[penthouse.scriptAnalysisRow][0], 4));
		assertEquals(1, penthouse.backgroundSprites.size());
		assertEquals(2, penthouse.sprites.size());
		assertEquals(1, penthouse.topSprites.size());
		assertEquals("Welcome to the penthouse.\nA lamp is on. Tap to turn it off.", penthouse.messageBuffer.getDisplayText());
		// Holds the screen's lock while reading, as Play's shot command does.
		synchronized (screen) {
			assertEquals(ROOM, screen.bitmap.getPixel(5, 100));
			assertEquals(SOFA, screen.bitmap.getPixel(50, 300));
		}
	}

	@Test
	public void waitHoldsTheScriptUntilATap() throws InterruptedException {
		start();
		int row = penthouse.scriptAnalysisRow;
		Thread.sleep(200);
		// The row still has not moved after 200 ms, so the wait holds the script.
		assertEquals(row, penthouse.scriptAnalysisRow);
		penthouse.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		awaitKeyWait();
		// After the press, the next wait is six rows on, and the rows in between set hideOrder101
		// and a new message.
		assertEquals(row + 6, penthouse.scriptAnalysisRow);
		assertTrue(penthouse.hideOrder101);
		assertEquals("The lamp is off.\nTap to look at the photo.", penthouse.messageBuffer.getDisplayText());
	}

	@Test
	public void jumpGoesOnAtASceneOrAtItsLabel() throws InterruptedException {
		start();
		// The render thread is stopped first so the rows run here do not race with it.
		view.surfaceDestroyed(null);
		run("jump,1");
		assertEquals(penthouse.sceneRows[1], penthouse.scriptAnalysisRow);
		assertTrue(penthouse.sceneChanged && penthouse.exitLoop);
		// Three rows into scene 1 no label row has been passed yet, so the level is 0.
		assertEquals(1, penthouse.getCurrentScene(penthouse.scriptAnalysisRow + 3));
		assertEquals(0, penthouse.getJumpLevel(penthouse.scriptAnalysisRow + 3));
		// What the render thread then does: the scene left is emptied, variables stay
		penthouse.changeScene(penthouse.scriptAnalysisRow);
		assertTrue(penthouse.sprites.isEmpty() && penthouse.choiceLabels.isEmpty() && penthouse.redrawRequested);
		assertEquals(null, penthouse.messageBuffer.getDisplayText());
		assertEquals("3", penthouse.variables.get("R3"));
		run("jump,0,1");
		int row = penthouse.scriptAnalysisRow;
		// With a label, the jump lands on the "label,1" row itself: the level is 1 from there and
		// 0 on the row before it.
		assertEquals("label,1", penthouse.readScriptRow(penthouse.scriptRowBytes[row][0], penthouse.scriptRowBytes[row][1]));
		assertEquals(0, penthouse.getCurrentScene(row + 1));
		assertEquals(1, penthouse.getJumpLevel(row + 1));
		assertEquals(0, penthouse.getJumpLevel(row - 1));
	}

	@Test
	public void renderThreadStopsWithTheSurfaceAndANewOneStartsWithIt() throws InterruptedException {
		DeviceScreen screen = start();
		RenderThread first = penthouse.renderThread;
		view.surfaceDestroyed(screen);
		// Checked at once, so the thread must have ended by the time surfaceDestroyed returns.
		assertFalse(first.isAlive());
		// The new thread takes the view's holder: this one is the device's screen
		ReflectionHelpers.setField(shadowOf(view), "fakeSurfaceHolder", screen);
		view.surfaceCreated(screen);
		// A new Thread object is needed because a Java Thread cannot be started twice.
		assertNotSame(first, penthouse.renderThread);
		Thread.sleep(200);
		assertTrue(penthouse.renderThread.isAlive());
	}

	@Test
	public void backgroundsAreRebuiltIntoTheCompositeOrReused() {
		run("bg,room.png,0,0,0,0");
		// The first bg row asks for a redraw, so the composite in photoBackBitmap is built from
		// the room.
		assertEquals(ROOM, draw().getPixel(5, 5));
		assertEquals(ROOM, penthouse.photoBackBitmap.getPixel(5, 5));
		// Waiting, with no redraw asked for: the composite is reused
		penthouse.keyWait = true;
		// With the background list emptied, the next frame can only come from the composite.
		penthouse.backgroundSprites.clear();
		assertEquals(ROOM, draw().getPixel(5, 5));
		// A new bg row asks for a redraw again, so the photo replaces the room.
		run("bg,photo.png,0,0,0,0");
		assertEquals(PHOTO, draw().getPixel(5, 5));
		run("skip");
		// skip gives one black frame, and the frame after it shows the photo again.
		assertEquals(Color.BLACK, draw().getPixel(5, 5));
		assertEquals(PHOTO, draw().getPixel(5, 5));
	}

	@Test
	public void spritesDrawByLayerAndOrderAndHiddenOrdersAreLeftOut() {
		// Rows that fail are skipped
		run("sprite,none.png,0,0,1,1", "rect,0,0,x,9,255,0,0,0");
		// none.png is not an asset and "x" is not a number, so both rows are dropped.
		assertTrue(penthouse.sprites.isEmpty() && penthouse.rectSpecs.isEmpty());
		// Expected: at (20, 20) the layer-2 sofa covers the layer-1 lamp, at (112, 12) the
		// top-list moon covers a layer-3 sofa, and at (20, 120) the order-1 sofa shows where the
		// order-2 lamp also lies.
		run("sprite,sofa.png,0,0,2,1", "sprite,lamp.png,0,0,1,1", "top,moon.png,100,0,0,0", "sprite,sofa.png,100,0,3,1",
				"sprite,lamp.png,0,100,1,2", "sprite,sofa.png,0,100,1,1");
		// Lamps with orders 101, 102 and 103 sit at x 0, 50 and 100 on y 200.
		for (int order = 101; order <= 103; order++) run("sprite,lamp.png," + (order - 101) * 50 + ",200,1," + order);
		// 101 and 102 stay hidden and 103 is shown again, so lamp colour appears only from x 100.
		run("hide,101,1", "hide,102,1", "hide,103,1", "hide,103,0");
		// Waiting, before any background was built: there is no composite to reuse
		penthouse.keyWait = true;
		Bitmap frame = draw();
		assertEquals(SOFA, frame.getPixel(20, 20));
		assertEquals(MOON, frame.getPixel(112, 12));
		assertEquals(SOFA, frame.getPixel(20, 120));
		assertFalse(has(frame, LAMP, 0, 200, 100, 240));
		assertTrue(has(frame, LAMP, 100, 200, 140, 240));
	}

	@Test
	public void messageTypesOutWrapsAndBeepsWhileSpeechIsOn() {
		// The message is "H", a newline and thirty H's: 32 characters in all.
		run("text,H", "text,HHHHHHHHHHHHHHHHHHHHHHHHHHHHHH");
		draw();
		// One draw types out one character and beeps once.
		assertEquals(1, penthouse.displayedLength);
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
		for (int i = 0; i < 40; i++) draw();
		assertEquals(32, penthouse.displayedLength);
		// Forty more draws stop at 32 characters with 31 beeps, so the newline makes no sound.
		assertEquals(31, ShadowToneGenerator.getPlayedTones().size());
		// Three lines: the first, then the one after the newline, wrapped once
		Bitmap frame = draw();
		// Lines sit 16 pixels apart, the text size at scale 1: the lone H near x 25, then the
		// thirty H's wrapped over two lines.
		assertTrue(has(frame, Color.WHITE, 25, 348, 40, 360));
		assertFalse(has(frame, Color.WHITE, 40, 348, 320, 360));
		assertTrue(has(frame, Color.WHITE, 25, 364, 295, 376));
		assertTrue(has(frame, Color.WHITE, 25, 380, 295, 392));
		// With speech off, the newly typed character adds no beep.
		run("speech,0", "text,H");
		draw();
		assertEquals(31, ShadowToneGenerator.getPlayedTones().size());
	}

	@Test
	public void choicesShowOutsideThePhotoViewAndBranchLabelsInIt() {
		int red = Color.RED, green = Color.GREEN;
		// Red choices in lists 0 and 2 sit at y 30 and 50, and a green branch label in list 1 sits
		// at y 70.
		run("bg,room.png,0,0,0,0", "choice,0,10,30,255,0,0,HHHH", "choice,2,10,50,255,0,0,HHHH", "branch,1,10,70,0,255,0,HHHH");
		Bitmap frame = draw();
		// Outside the photo view the choices are drawn and the branch label is not, and the
		// composite holds no choices.
		assertTrue(has(frame, red, 10, 18, 60, 30) && has(frame, red, 10, 38, 60, 50));
		assertFalse(has(frame, green, 10, 58, 60, 70));
		assertFalse(has(penthouse.photoBackBitmap, red, 10, 18, 60, 30));
		// A layer-99 background takes the choices into the composite under it
		run("bg,moon.png,200,200,99,0");
		draw();
		assertTrue(has(penthouse.photoBackBitmap, red, 10, 18, 60, 30));
		// A background with order 6 brings up the photo view: the choices go and the branch label
		// shows.
		run("bg,photo.png,0,0,0,6");
		frame = draw();
		assertTrue(penthouse.photoBackShown);
		assertFalse(has(frame, red, 10, 18, 60, 50));
		assertTrue(has(frame, green, 10, 58, 60, 70));
	}

	@Test
	public void hotspotIsShadedFromItemStateTen() {
		// Hotspot 1's corner is at (40, 0), and at scale 1 a button is 40 × 60, so the hotspot
		// covers x 40 to 80.
		run("bg,room.png,0,0,0,0", "hotspot,1,40,0", "set,I1,9");
		assertEquals(ROOM, draw().getPixel(50, 30));
		run("set,I1,10");
		Bitmap frame = draw();
		assertNotEquals(ROOM, frame.getPixel(50, 30));
		// State 10 shades the hotspot, and x 90 lies outside it.
		assertEquals(ROOM, frame.getPixel(90, 30));
	}

	@Test
	public void cellR3IsFramedInTheFirstOrSecondRow() {
		// The expected frames fit cell R3 − 1 in rows of eight 40 × 60 cells: 3 gives column 2 of
		// row 0 (x 80 to 120), 11 gives column 2 of row 1 (y 60 to 120), and 16 gives column 7 of
		// row 1 (x 280 to 320).
		run("set,R3,3");
		Bitmap frame = draw();
		assertEquals(Color.RED, frame.getPixel(80, 30));
		assertEquals(Color.RED, frame.getPixel(120, 30));
		assertFalse(has(frame, Color.RED, 0, 62, 320, 120));
		run("set,R3,11");
		frame = draw();
		assertEquals(Color.RED, frame.getPixel(80, 90));
		assertEquals(Color.RED, frame.getPixel(120, 90));
		assertFalse(has(frame, Color.RED, 0, 0, 320, 58));
		run("set,R3,16");
		assertEquals(Color.RED, draw().getPixel(280, 90));
	}

	@Test
	public void rectIsDrawnFromItsSpec() {
		// At scale 1 the spec is stored as written; blue is expected from (10, 20) through (109,
		// 49), with x 110 and y 50 outside.
		run("rect,10,20,110,30,255,0,0,255");
		Bitmap frame = draw();
		assertEquals(Color.BLUE, frame.getPixel(10, 20));
		assertEquals(Color.BLUE, frame.getPixel(109, 49));
		assertNotEquals(Color.BLUE, frame.getPixel(110, 35));
		assertNotEquals(Color.BLUE, frame.getPixel(50, 50));
	}

	@Test
	public void photoViewMarksItemR4OnlyWhenR23IsSet() {
		// In the photo view, with R4 naming item 2, nothing changes until R23 is set. The next
		// draw takes I2 from 3 to 13, and a further draw leaves it, since updateItemState ignores
		// states above 9.
		run("bg,photo.png,0,0,0,6", "set,R4,2", "set,I2,3");
		draw();
		assertEquals("3", penthouse.variables.get("I2"));
		run("set,R23,1");
		draw();
		assertEquals("13", penthouse.variables.get("I2"));
		draw();
		assertEquals("13", penthouse.variables.get("I2"));
	}

	private EditText openField() {
		// At scale 1 this opens a 240 × 40 field ending at (40, 250) that slides from x 320 for
		// 500 ms after 200 ms. Idling runs the handed-off call, and the field becomes child 1,
		// after the surface view.
		run("field,320,250,40,250,240,40,4,500,1,200,1");
		shadowOf(Looper.getMainLooper()).idle();
		return (EditText) penthouse.layout.getChildAt(1);
	}

	@Test
	public void fieldRowOpensATextFieldAndPausesTheScript() {
		EditText field = openField();
		assertTrue(penthouse.scriptPaused && penthouse.exitLoop);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) field.getLayoutParams();
		// The margins hold the end point even though the animation starts elsewhere.
		assertEquals(40, params.leftMargin);
		assertEquals(250, params.topMargin);
		assertEquals(240, params.width);
		assertEquals(40, params.height);
		// The first field takes slot 0.
		assertEquals(penthouse.textFields.getViewId(0), field.getId());
		assertTrue(field.isFocused());
		assertTrue(shadowOf((InputMethodManager) penthouse.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void typingStoresTheTextClosesTheFieldAndGoesOn() {
		EditText field = openField();
		field.setText("city");
		// Presses the keyboard's done action, then idles so that the posted close runs.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("city", penthouse.variables.get("T0"));
		assertFalse(penthouse.scriptPaused);
		// Only the surface view is left.
		assertEquals(1, penthouse.layout.getChildCount());
		InputMethodManager keyboard = (InputMethodManager) penthouse.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
		// The slot is free again
		assertEquals(penthouse.textFields.getViewId(0), openField().getId());
	}

	@Test
	public void popupIsShownOrHiddenByThePhotoViewAndItsFlag() {
		// Popup 0 names the first field's slot; flag 1 shows it only inside the photo view.
		run("popup,0,1");
		EditText field = openField();
		run("bg,room.png,0,0,0,0");
		draw();
		assertEquals(View.GONE, field.getVisibility());
		run("bg,photo.png,0,0,0,6");
		draw();
		assertEquals(View.VISIBLE, field.getVisibility());
		// Flag 0 hides it inside the photo view.
		run("popup,0,0");
		draw();
		assertEquals(View.GONE, field.getVisibility());
	}
}
