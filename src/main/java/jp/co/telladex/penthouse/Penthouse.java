/*
 * Loads the script asset as bytes, indexes its rows and runs one row at a time through
 * analyzeScript. Each row fills the sprite, label, hotspot, rect and message lists or the
 * variables map. Scene start rows let jump rows and the scene queries find their place, and
 * changeScene empties the lists between scenes. A tap clears keyWait and a text field's keyboard
 * action clears scriptPaused, which lets a held script go on. Views are built only on the UI
 * thread: when called from the render thread, openTextField hands its work to handler.
 */
package jp.co.telladex.penthouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The game's Activity: reads the script and holds all the state that the render thread plays it
 * into and the surface view draws. Coordinates in the script are base units; stored ones are
 * screen pixels.
 */
public class Penthouse extends Activity
{
	private static final String TAG = "Penthouse";

	static boolean statusBarHeightLogged = false;

	/**
	 * Bound to the main looper, so work posted here from other threads runs on the UI thread.
	 */
	Handler handler;
	FrameLayout layout;
	RenderThread renderThread;
	SurfaceHolder surfaceHolder;
	int mode;

	// The script, whole, and {byte index, byte length} of each of its rows
	byte[] script;
	/**
	 * Rows are cut at '\n' bytes only, so a '\r' before one stays part of the row.
	 */
	int[][] scriptRowBytes;
	// sceneRows[N] is the row of "scene,N"
	int[] sceneRows;
	/**
	 * getCurrentScene and getJumpLevel expect this in ascending order; while it is null both
	 * return 0.
	 */
	int[] sortedSceneRows;
	/**
	 * Index into scriptRowBytes of the current row; a jump row sets it to the target row.
	 */
	int scriptAnalysisRow;
	boolean sceneChanged;
	boolean exitLoop;
	/**
	 * Set by a "wait" row and cleared by the next ACTION_DOWN touch.
	 */
	boolean keyWait;
	/**
	 * Set by "end" and "field" rows; the field's keyboard action clears it.
	 */
	boolean scriptPaused;
	boolean scriptLooping;
	boolean drawImageFlag;
	int imageDrawCount;

	/**
	 * All values are text: "set" rows write them, item states live under "I<item>" and typed text
	 * under "T<slot>".
	 */
	final HashMap<String, String> variables = new HashMap<String, String>();
	final ArrayList<Sprite> backgroundSprites = new ArrayList<Sprite>();
	final ArrayList<Sprite> sprites = new ArrayList<Sprite>();
	final ArrayList<Sprite> topSprites = new ArrayList<Sprite>();
	final ArrayList<TextLabel> choiceLabels = new ArrayList<TextLabel>();
	final ArrayList<TextLabel> extraChoiceLabels = new ArrayList<TextLabel>();
	final ArrayList<TextLabel> moreChoiceLabels = new ArrayList<TextLabel>();
	final ArrayList<TextLabel> branchLabels = new ArrayList<TextLabel>();
	final ArrayList<TextLabel> extraBranchLabels = new ArrayList<TextLabel>();
	/**
	 * hotspots keeps the last corner given for each id, while hotspotIds records every id in row
	 * order, so an id given twice is listed twice.
	 */
	final HashMap<Integer, Hotspot> hotspots = new HashMap<Integer, Hotspot>();
	final ArrayList<Integer> hotspotIds = new ArrayList<Integer>();
	/**
	 * Each entry is comma-joined text: four screen-scaled values, then four values parsed but not
	 * scaled.
	 */
	final ArrayList<String> rectSpecs = new ArrayList<String>();
	final MessageBuffer messageBuffer = new MessageBuffer();
	final TextFields textFields = new TextFields();
	final PopupTable popupTable = new PopupTable(textFields);

	boolean redrawRequested;
	boolean skipRedraw;
	boolean photoBackShown;
	Bitmap photoBackBitmap;
	boolean hideOrder101;
	boolean hideOrder102;
	boolean hideOrder103;
	boolean speechEnabled = true;
	/**
	 * Number of message characters shown so far; a tap or changeScene sets it back to 0 so the
	 * next message starts from its first character.
	 */
	int displayedLength;

	// Base units, and their sizes on this screen
	int baseWidth = 320;
	int baseHeight = 240;
	int marginDivisor = 64;
	String imagePathPrefix = "img/";
	float scaleX;
	float scaleY;
	int textSize;
	int lineWidth;
	int cellWidth;
	int cellHeight;
	int buttonWidth;
	int buttonHeight;
	int statusBarHeight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(Looper.getMainLooper());

		// On a 1080-pixel-wide screen scaleX is 1080 / 320 = 3.375, textSize round(54) = 54 and
		// lineWidth round(6.75) = 7.
		scaleX = getResources().getDisplayMetrics().widthPixels / (float) baseWidth;
		// scaleY copies scaleX, so images keep their aspect ratio whatever the screen's height.
		scaleY = scaleX;
		textSize = Math.round(16 * scaleX);
		lineWidth = Math.round(2 * scaleX);
		// baseWidth / 8 is integer division (40 base units), which gives eight cells across; at
		// scale 3.375 cellWidth is 135 and cellHeight is round(202.5) = 203.
		cellWidth = Math.round(baseWidth / 8 * scaleX);
		cellHeight = Math.round(60 * scaleY);
		buttonWidth = cellWidth;
		buttonHeight = cellHeight;

		layout = new FrameLayout(this);
		layout.addView(new GameSurfaceView(this, this));
		setContentView(layout);
		mode = 1;

		try {
			// Reads the asset in 4 KB pieces until read stops returning bytes; an IOException
			// stops onCreate, so the activity never runs without a script.
			InputStream in = getAssets().open("script.txt");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			script = out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Cutting raw bytes at '\n' is sound for UTF-8 because that byte never occurs inside a
		// multi-byte character. Running to i == script.length makes the text after the last '\n' a
		// row too: "a\nbc" gives {0,1} and {2,2}, and "a\n" gives {0,1} and an empty {2,0}.
		ArrayList<int[]> rows = new ArrayList<int[]>();
		int rowStart = 0;
		for (int i = 0; i <= script.length; i++) {
			if (i == script.length || script[i] == '\n') {
				rows.add(new int[] { rowStart, i - rowStart });
				rowStart = i + 1;
			}
		}
		scriptRowBytes = rows.toArray(new int[0][]);
	}

	/**
	 * A tap past a wait clears the message and lets the script go on.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a press ends a wait; every touch is still consumed by returning true.
		if (keyWait && event.getAction() == MotionEvent.ACTION_DOWN) {
			messageBuffer.clear();
			displayedLength = 0;
			keyWait = false;
		}
		return true;
	}

	static void debugLog(String msg) {
		Log.d(TAG, msg);
	}

	static void finishFrame() {
		Log.v(TAG, "frame drawn");
	}

	static void onImageDrawn() {
		Log.d(TAG, "image drawn");
	}

	static String[] splitValues(String row) {
		return row.split(",");
	}

	void prepareFrame() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the visible display frame is taken as the status bar height in pixels.
		statusBarHeight = frame.top;
	}

	String readScriptRow(int index, int length) {
		// index and length are byte positions from scriptRowBytes, decoded as UTF-8.
		return new String(script, index, length, StandardCharsets.UTF_8);
	}

	private String readRow(int row) {
		return readScriptRow(scriptRowBytes[row][0], scriptRowBytes[row][1]);
	}

	void initScenes() {
		sceneRows = new int[0];
		// The array grows to the highest scene number + 1; numbers with no row keep 0, and a
		// repeated number keeps its last row. For example, "scene,3" on row 10 turns an empty
		// array into {0, 0, 0, 10}.
		for (int row = 0; row < scriptRowBytes.length; row++) {
			// An empty row splits to a single empty string and so matches no command.
			String[] values = splitValues(readRow(row));
			if (values[0].equals("scene")) {
				int scene = Integer.parseInt(values[1]);
				if (scene >= sceneRows.length) sceneRows = Arrays.copyOf(sceneRows, scene + 1);
				sceneRows[scene] = row;
			}
		}
	}

	/**
	 * The scene whose start row is the nearest at or before row; 0 before the scenes are known.
	 */
	int getCurrentScene(int row) {
		int start = -1;
		// Keeps the last start at or before row: with starts {0, 12, 30} and row 20, start ends at
		// 12.
		for (int i = 0; sortedSceneRows != null && i < sortedSceneRows.length && sortedSceneRows[i] <= row; i++) {
			start = sortedSceneRows[i];
		}
		// Maps the start row back to a scene number, the lowest one wins; a row before every start
		// leaves start at -1 and falls through to 0.
		for (int scene = 0; start >= 0 && scene < sceneRows.length; scene++) {
			if (sceneRows[scene] == start) return scene;
		}
		return 0;
	}

	/**
	 * L of the last "label,L" row from the current scene's start up to row, else 0.
	 */
	int getJumpLevel(int row) {
		int level = 0;
		// With no sorted rows, r starts past row and nothing is read; otherwise the scan runs from
		// the current scene's start through row, and a later label row overrides an earlier one.
		for (int r = (sortedSceneRows == null) ? row + 1 : sceneRows[getCurrentScene(row)]; r <= row; r++) {
			String[] values = splitValues(readRow(r));
			if (values[0].equals("label")) level = Integer.parseInt(values[1]);
		}
		return level;
	}

	/**
	 * Empties what the scene left shows (variables stay) and asks for a redraw.
	 */
	void changeScene(int row) {
		// Hide flags, speechEnabled, popups and open text fields are also left as they are.
		backgroundSprites.clear();
		sprites.clear();
		topSprites.clear();
		choiceLabels.clear();
		extraChoiceLabels.clear();
		moreChoiceLabels.clear();
		branchLabels.clear();
		extraBranchLabels.clear();
		hotspots.clear();
		hotspotIds.clear();
		rectSpecs.clear();
		messageBuffer.clear();
		displayedLength = 0;
		// Emptying the lists is not enough on its own: the redraw request makes the next frame
		// draw afresh rather than reuse an earlier picture.
		redrawRequested = true;
	}

	/**
	 * Marks an item seen: a state of 0 to 9 becomes state + 10, which shades its hotspot.
	 */
	void updateItemState(int item, int state) {
		// States outside 0..9 are left alone, so marking cannot climb past 19: item 2 at state 3
		// becomes "13", and calling again with 13 changes nothing.
		if (item >= 0 && state >= 0 && state <= 9) {
			variables.put("I" + item, String.valueOf(state + 10));
		}
	}

	private int toScreenX(String value) {
		// "40" at scaleX 3.375 gives 135; a non-number throws NumberFormatException, which
		// analyzeScript catches.
		return Math.round(Integer.parseInt(value) * scaleX);
	}

	private int toScreenY(String value) {
		return Math.round(Integer.parseInt(value) * scaleY);
	}

	/**
	 * Runs one script row. A row that fails is logged and skipped.
	 */
	void analyzeScript(String row) {
		try {
			// Splits on every comma; the rows whose last field is free text ("text", "choice",
			// "branch") take that field from the row itself so that commas in it survive.
			String[] values = splitValues(row);
			switch (values[0]) {
			case "jump":
				// With a label, the search runs forward from the scene's start row, on into later
				// scenes if needed, and needs an exact "label,L" row. An unknown scene or running
				// off the end throws before scriptAnalysisRow is set, so the position stays
				// unchanged.
				int target = sceneRows[Integer.parseInt(values[1])];
				if (values.length > 2) {
					while (!readRow(target).equals("label," + values[2])) target++;
				}
				scriptAnalysisRow = target;
				// These are only flags: the lists are emptied when changeScene is called, not
				// here.
				sceneChanged = true;
				exitLoop = true;
				break;
			case "end":
				scriptPaused = true;
				exitLoop = true;
				// finish closes the activity, after which isFinishing reports true.
				finish();
				break;
			case "set":
				variables.put(values[1], values[2]);
				break;
			case "bg":
			case "sprite":
			case "top":
				// A missing asset throws, and an image BitmapFactory cannot decode comes back null
				// and fails on getWidth; either way nothing is added.
				InputStream in = getAssets().open(imagePathPrefix + values[1]);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleX),
						Math.round(bitmap.getHeight() * scaleY), true);
				Sprite sprite = new Sprite(this, bitmap, toScreenX(values[2]), toScreenY(values[3]),
						Integer.parseInt(values[4]), Integer.parseInt(values[5]), imagePathPrefix + values[1]);
				// Only a background asks for a redraw; sprites and top sprites do not.
				if (values[0].equals("bg")) {
					backgroundSprites.add(sprite);
					redrawRequested = true;
				} else {
					(values[0].equals("sprite") ? sprites : topSprites).add(sprite);
				}
				break;
			case "draw":
				drawImageFlag = true;
				break;
			case "text":
				// Everything after the first comma is the line, so "text,Hi, there" appends "Hi,
				// there".
				messageBuffer.append(row.substring(row.indexOf(',') + 1));
				break;
			case "wait":
				keyWait = true;
				break;
			case "choice":
			case "branch":
				// The split limit of 8 keeps commas in the label: "choice,0,10,30,255,0,0,A,B"
				// gives list 0, point (10, 30), colour 255, 0, 0 and text "A,B".
				TextLabel label = new TextLabel(row.split(",", 8)[7], toScreenX(values[2]), toScreenY(values[3]),
						Integer.parseInt(values[4]), Integer.parseInt(values[5]), Integer.parseInt(values[6]));
				// Picks one of three choice lists or two branch lists; any other index throws and
				// the label is dropped.
				int list = Integer.parseInt(values[1]);
				if (values[0].equals("choice")) {
					Arrays.asList(choiceLabels, extraChoiceLabels, moreChoiceLabels).get(list).add(label);
				} else {
					Arrays.asList(branchLabels, extraBranchLabels).get(list).add(label);
				}
				break;
			case "hotspot":
				int id = Integer.parseInt(values[1]);
				hotspots.put(id, new Hotspot(toScreenX(values[2]), toScreenY(values[3])));
				hotspotIds.add(id);
				break;
			case "rect":
				// Parsing and rejoining normalises the numbers: at scale 2,
				// "rect,10,20,110,30,255,0,0,255" stores "20,40,220,60,255,0,0,255". The spec is
				// added only after all eight values parse.
				String spec = toScreenX(values[1]) + "," + toScreenY(values[2]) + "," + toScreenX(values[3]) + ","
						+ toScreenY(values[4]);
				for (int i = 5; i <= 8; i++) {
					spec += "," + Integer.parseInt(values[i]);
				}
				rectSpecs.add(spec);
				break;
			case "hide":
				// Only the value 1 hides, and any other number shows again; the order is compared
				// as text, so only "101", "102" and "103" have any effect.
				boolean hidden = Integer.parseInt(values[2]) == 1;
				if (values[1].equals("101")) hideOrder101 = hidden;
				if (values[1].equals("102")) hideOrder102 = hidden;
				if (values[1].equals("103")) hideOrder103 = hidden;
				break;
			case "skip":
				skipRedraw = true;
				break;
			case "speech":
				// 1 turns the beeps on; any other number turns them off.
				speechEnabled = Integer.parseInt(values[1]) == 1;
				break;
			case "field":
				// x values and widths are scaled by scaleX, y values and heights by scaleY;
				// padding, duration, delay and input flags stay as written. Thread 0 hands the
				// call to the UI thread.
				openTextField(toScreenX(values[1]), toScreenY(values[2]), toScreenX(values[3]), toScreenY(values[4]),
						toScreenX(values[5]), toScreenY(values[6]), Integer.parseInt(values[7]),
						Integer.parseInt(values[8]), Integer.parseInt(values[9]) == 1, Integer.parseInt(values[10]),
						Integer.parseInt(values[11]), 0);
				scriptPaused = true;
				exitLoop = true;
				break;
			case "popup":
				// Both numbers are parsed and turned back into text, so "popup,07,01" stores flag
				// "1" under key "7", where getShowFlag(7) finds it.
				popupTable.getEntries().put(String.valueOf(Integer.parseInt(values[1])),
						String.valueOf(Integer.parseInt(values[2])));
				break;
			}
		} catch (Exception e) {
			debugLog("ERROR: unable to analyze script row '" + row + "'. " + e.toString());
		}
	}

	/**
	 * Opens a text input field at (endX, endY), sliding from (startX, startY) when animated. Views
	 * belong to the UI thread: from the render thread (thread 0) the call is posted there and comes
	 * back with thread 1.
	 */
	void openTextField(int startX, int startY, int endX, int endY, int width, int height, int padding, int duration, boolean animated, int delay, int flags, int thread) {
		// Any value other than 0 builds the view directly, so those callers must already be on the
		// UI thread.
		if (thread == 0) {
			handler.post(new DeferredPenthouseCall(this, startX, startY, endX, endY, width, height, padding, duration, animated, delay, flags));
			return;
		}
		EditText field = new EditText(this);
		// The slot is the lowest free one; it names the variable T<slot> and fixes the view id.
		final int slot = textFields.add(field);
		field.setPadding(padding, padding, padding, padding);
		field.setInputType(flags);
		// The keyboard's action stores the text as T<slot>, closes the field and lets the script go on
		field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				variables.put("T" + slot, view.getText().toString());
				// Closing the field is posted so that it runs after this callback returns.
				handler.post(new KeyboardHider(Penthouse.this, slot));
				scriptPaused = false;
				// Returning true marks the action as handled.
				return true;
			}
		});
		// Margins place the field at its end point; width and height are already in pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = endX;
		params.topMargin = endY;
		layout.addView(field, params);
		if (animated) {
			// The translation moves the field back to its start point: start x 320 and end x 40
			// give 280, which animates to 0 over duration ms after delay ms. Without animation the
			// field appears at its end point at once.
			field.setTranslationX(startX - endX);
			field.setTranslationY(startY - endY);
			field.animate().translationX(0).translationY(0).setStartDelay(delay).setDuration(duration);
		}
		// Focus comes first so that the soft keyboard opens for this field.
		field.requestFocus();
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(field, 0);
	}
}
