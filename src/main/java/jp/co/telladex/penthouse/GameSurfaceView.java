/*
 * Draws the game screen onto a SurfaceView and ties the surface's lifecycle to a RenderThread kept
 * on the shared Penthouse object. Each frame, onDraw paints in a fixed order: background sprites,
 * choice or branch labels, main sprites, top sprites, dimmed hotspot buttons, a red cell frame
 * chosen by variable R3, script-defined rectangles, and last the message text. The background is
 * rebuilt into a cached composite only on frames that force a redraw, and the message text is
 * revealed one character per frame. Nearly all state it reads and writes, including script
 * variables such as R3, R22 and I<n>, lives on Penthouse. surfaceCreated starts the render thread,
 * and surfaceDestroyed stops it and waits for it to end.
 */
package jp.co.telladex.penthouse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

final class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	final Penthouse penthouse;
	
	/**
	 * Registers this view as the holder callback so that surfaceCreated can start the thread built
	 * below; the RenderThread constructor also stores this view's holder on Penthouse.
	 */
	public GameSurfaceView(Penthouse penthouse, Context context) {
		super(context);
		this.penthouse = penthouse;
		Penthouse.debugLog("CustomSurfaceView");
		getHolder().addCallback(this);
		// スレッド作成
		this.penthouse.renderThread = new RenderThread(penthouse, this.getHolder(), this);		
	}

	//分岐用選択肢描画
	private Canvas drawLabels(Canvas canvas)
	{

		// Draws over copies of both lists, so changes to the shared lists during this pass don't
		// disturb iteration. Branch labels are drawn first and extra branch labels over them. Each
		// label uses its own RGB at full opacity and the shared textSize, with its x and y taken
		// as the text baseline.
		ArrayList<TextLabel> branchLabels = new ArrayList<TextLabel>(this.penthouse.branchLabels);
		ArrayList<TextLabel> extraBranchLabels = new ArrayList<TextLabel>(this.penthouse.extraBranchLabels);


			
			for (TextLabel oneLabel : branchLabels) {
				int red, green, blue;
				String strLabel;
				int posX, posY;
				
				red = oneLabel.getRed();
				green = oneLabel.getGreen();
				blue = oneLabel.getBlue();
				strLabel = oneLabel.getText();
				posX = oneLabel.getX();
				posY = oneLabel.getY();
				

				Paint paintText = new Paint();
				paintText.setARGB(0xFF, red, green, blue);
				paintText.setTextSize(this.penthouse.textSize);
				paintText.setTypeface(Typeface.DEFAULT);
				paintText.setAntiAlias(true);
				canvas.drawText(strLabel, posX, posY, paintText);				
			}

			
			for (TextLabel oneLabel : extraBranchLabels) {
				int red, green, blue;
				String strLabel;
				int posX, posY;
				
				red = oneLabel.getRed();
				green = oneLabel.getGreen();
				blue = oneLabel.getBlue();
				strLabel = oneLabel.getText();
				posX = oneLabel.getX();
				posY = oneLabel.getY();
				

				Paint paintText = new Paint();
				paintText.setARGB(0xFF, red, green, blue);
				paintText.setTextSize(this.penthouse.textSize);
				paintText.setTypeface(Typeface.DEFAULT);
				paintText.setAntiAlias(true);
				canvas.drawText(strLabel, posX, posY, paintText);				
			}

		return canvas;

	}

	//文字表示
	private int textIndex = 0;
	/**
	 * Typewriter-style reveal: each call shows one more character of the message buffer's display
	 * text, wrapping at newlines and at the width left between the two margins.
	 * Penthouse.displayedLength carries the progress from frame to frame. A null display text
	 * resets only textIndex, not displayedLength. Any exception is logged and that frame's text is
	 * dropped.
	 */
	private void drawTextLines(Canvas canvas)
	{
		try {
			String strDisplayText;

			strDisplayText = this.penthouse.messageBuffer.getDisplayText();
			if (strDisplayText == null) {
				textIndex = 0;
				return;
			}

			// The count is raised before it is clamped, so a displayedLength of 0 already shows
			// one character on this frame. The clamp keeps it within the text, e.g. length 4 with
			// displayedLength 7 gives 4.
			this.penthouse.displayedLength++;
			textIndex++;

			int length = strDisplayText.length();
			// 表示すべき文字数を超えないように調整
			this.penthouse.displayedLength = (this.penthouse.displayedLength < length) ? this.penthouse.displayedLength
					: length;

			// 文字表示完了
			boolean donelength = (this.penthouse.displayedLength < length) ? false : true;

			// Trims the text to the revealed prefix; once it is fully revealed, the whole string
			// is drawn.
			if (this.penthouse.displayedLength < length)
				strDisplayText = strDisplayText.substring(0, this.penthouse.displayedLength);

			Paint paintText = new Paint();

			//マージン
			int displayMargin = (int) (this.penthouse.baseWidth / this.penthouse.marginDivisor * 5 * this.penthouse.scaleX);
			// Text starts at the bottom of an area as tall as the cached background composite in
			// onDraw (scaled base height plus the scaled 120 band), moved down by the status bar
			// height.
			int drawDisplayY = Math.round(this.penthouse.statusBarHeight
					+ Math.round((120 * this.penthouse.scaleY))
					+ Math.round(this.penthouse.baseHeight * this.penthouse.scaleY));

			paintText.setARGB(0xFF, 0xFF, 0xFF, 0xFF);
			paintText.setTextSize(this.penthouse.textSize);
			paintText.setTypeface(Typeface.DEFAULT);
			paintText.setAntiAlias(true);

			// 左右のマージンを除いた幅
			int maxWidth = canvas.getWidth() - (displayMargin * 2);
			int endIndex = 0;
			int spaceIndex = Integer.MAX_VALUE;
			int startIndex = 0;
			String strTmp;

			// Each pass draws one line and moves startIndex past it; spaceIndex starts at
			// MAX_VALUE only so the loop is entered. A newline ends a line early and is skipped.
			// Otherwise breakText counts how many characters fit in maxWidth. The loop stops when
			// breakText returns 0, either because the remainder is empty or because its first
			// character is wider than maxWidth. Example: "ab", newline, "cd" draws "ab" and moves
			// to index 3, then draws "cd" and moves to 5, and the empty remainder ends the loop.
			while (spaceIndex != 0) {
				strTmp = strDisplayText.substring(startIndex);

				// 改行コードが見つかれば見つかった場所までを取り出す
				endIndex = strTmp.indexOf("\n");
				if (endIndex != -1) {
					strTmp = strTmp.substring(0, endIndex);
					canvas.drawText(strTmp, displayMargin, drawDisplayY,
							paintText);
					drawDisplayY += this.penthouse.textSize;
					// 改行コードの次の文字の場所へ
					startIndex += strTmp.length() + 1;
					continue;
				}

				spaceIndex = paintText.breakText(strTmp, true, maxWidth,
						null);
				if (spaceIndex == 0)
					break;

				strTmp = strDisplayText
						.substring(startIndex, startIndex + spaceIndex);
				canvas.drawText(strTmp, displayMargin, drawDisplayY, paintText);

				drawDisplayY += this.penthouse.textSize;
				startIndex += spaceIndex;
			}

			// Speech advances only while text is still being revealed. Once displayedLength has
			// reached the full length, or if speech is disabled, nothing is spoken. donelength is
			// true exactly when that length is reached, so the first two checks agree.
			if ((length == this.penthouse.displayedLength) || (donelength == true) || (this.penthouse.speechEnabled == false))
				return;

			Speech.speakNext();
		} catch (Exception e) {
			Penthouse.debugLog("ERROR: unable to display text.");
		}
	}

	//選択肢描画
	private Canvas drawOverlays(Canvas canvas)
	{

		// Uses the same per-label drawing as drawLabels for three lists in turn: choiceLabels,
		// extraChoiceLabels, then moreChoiceLabels, each later list painted over the earlier ones.
		// onDraw also calls this on the background composite for a layer-99 sprite, which bakes
		// these choices into the cached bitmap.
		ArrayList<TextLabel> choiceLabels = new ArrayList<TextLabel>(this.penthouse.choiceLabels);
		ArrayList<TextLabel> extraChoiceLabels = new ArrayList<TextLabel>(this.penthouse.extraChoiceLabels);
		ArrayList<TextLabel> moreChoiceLabels = new ArrayList<TextLabel>(this.penthouse.moreChoiceLabels);


			
			for (TextLabel oneLabel : choiceLabels) {
				int red, green, blue;
				String strLabel;
				int posX, posY;
				
				red = oneLabel.getRed();
				green = oneLabel.getGreen();
				blue = oneLabel.getBlue();
				strLabel = oneLabel.getText();
				posX = oneLabel.getX();
				posY = oneLabel.getY();
				

				Paint paintText = new Paint();
				paintText.setARGB(0xFF, red, green, blue);
				paintText.setTextSize(this.penthouse.textSize);
				paintText.setTypeface(Typeface.DEFAULT);
				paintText.setAntiAlias(true);
				canvas.drawText(strLabel, posX, posY, paintText);				
			}

			
			for (TextLabel oneLabel : extraChoiceLabels) {
				int red, green, blue;
				String strLabel;
				int posX, posY;
				
				red = oneLabel.getRed();
				green = oneLabel.getGreen();
				blue = oneLabel.getBlue();
				strLabel = oneLabel.getText();
				posX = oneLabel.getX();
				posY = oneLabel.getY();
				

				Paint paintText = new Paint();
				paintText.setARGB(0xFF, red, green, blue);
				paintText.setTextSize(this.penthouse.textSize);
				paintText.setTypeface(Typeface.DEFAULT);
				paintText.setAntiAlias(true);
				canvas.drawText(strLabel, posX, posY, paintText);				
			}

			
			for (TextLabel oneLabel : moreChoiceLabels) {
				int red, green, blue;
				String strLabel;
				int posX, posY;
				
				red = oneLabel.getRed();
				green = oneLabel.getGreen();
				blue = oneLabel.getBlue();
				strLabel = oneLabel.getText();
				posX = oneLabel.getX();
				posY = oneLabel.getY();
				

				Paint paintText = new Paint();
				paintText.setARGB(0xFF, red, green, blue);
				paintText.setTextSize(this.penthouse.textSize);
				paintText.setTypeface(Typeface.DEFAULT);
				paintText.setAntiAlias(true);
				canvas.drawText(strLabel, posX, posY, paintText);				
			}

		return canvas;

	}
	//グラフィック描画
	@Override
	public void onDraw(Canvas canvas)
	{
		// Clearing to black first keeps any area that no sprite covers black rather than showing
		// the previous frame.
		canvas.drawColor(Color.BLACK);
		if (Penthouse.statusBarHeightLogged != true) {
			Penthouse.debugLog("statusBarHeight:" + this.penthouse.statusBarHeight);
			Penthouse.statusBarHeightLogged = true;
		}

		try {

			// The TreeSet copies sort each sprite group with Sprite.compareTo, so later entries
			// paint over earlier ones. Because compareTo never returns 0, sprites with equal layer
			// and order are all kept.
			TreeSet<Sprite> sortedBackgroundSprites = new TreeSet<Sprite>(this.penthouse.backgroundSprites);
			TreeSet<Sprite> sortedSprites = new TreeSet<Sprite>(this.penthouse.sprites);
			TreeSet<Sprite> sortedTopSprites = new TreeSet<Sprite>(this.penthouse.topSprites);
			int cnt = 0;
			boolean forceRedraw = false;
			int jumpLevel;
			int curScene;

			jumpLevel = this.penthouse.getJumpLevel(this.penthouse.scriptAnalysisRow);
			curScene = this.penthouse.getCurrentScene(this.penthouse.scriptAnalysisRow);

			// The background is rebuilt only when a redraw was requested during a key wait, when
			// at jump level 0 in scene 0 and not waiting for a key, or, below, when variable R22
			// is 1 and not waiting for a key.
			if ((this.penthouse.keyWait && this.penthouse.redrawRequested) ||
					(jumpLevel == 0 && curScene == 0 && this.penthouse.keyWait == false)) {
				forceRedraw = true;
			}

			// A missing R22 counts as 0. A non-numeric value throws, and the catch below then
			// skips all sprite drawing for this frame.
			String rttmp = this.penthouse.variables.get("R22");
			if (rttmp == null) rttmp = "0";
			int rTmp22 = Integer.parseInt(rttmp);
			if (rTmp22 == 1 && this.penthouse.keyWait == false) {
				forceRedraw = true;
			}

			// skipRedraw is one-shot: the frame that sees it draws no background at all, not even
			// the cached composite, and then clears the flag.
			if (this.penthouse.skipRedraw == true) {
				this.penthouse.skipRedraw = false;
			} else {

				if (forceRedraw == true) {
					Bitmap backTmp = null;
					// Each background sprite is drawn straight to the screen and also onto a fresh
					// bitmap that first receives the previous composite, so after the loop backTmp
					// holds every sprite stacked in sort order. cnt counts sprites with order 6 to
					// 9, which decides photoBackShown below.
					for (Sprite oneSprite : sortedBackgroundSprites) {
						int ord = oneSprite.getOrder();
						if (ord == 6 || ord == 7 || ord == 8 || ord == 9) {
							cnt++;
						}
						String f = oneSprite.getFileName();
						Bitmap bitmapOne = oneSprite.getBitmap();
						float xOne = oneSprite.getPosX();
						float yOne = oneSprite.getPosY();
						Penthouse.debugLog("PB " + oneSprite.getOrder() + ","
								+ oneSprite.getLayer() + ", file_name: " + f);
						canvas.drawBitmap(bitmapOne, xOne, yOne, null);

						// The composite is the scaled base size plus a scaled 120 band at the
						// bottom; e.g. baseWidth 640, baseHeight 360 and scale 1.5 give 960 by 540
						// + 180 = 720.
						Bitmap newbm = Bitmap
								.createBitmap(
										Math.round(this.penthouse.baseWidth
												* this.penthouse.scaleX),
										Math.round(this.penthouse.baseHeight
												* this.penthouse.scaleY)
												+ Math.round((120 * this.penthouse.scaleY)),
										Bitmap.Config.ARGB_8888);

						Canvas c = new Canvas(newbm);
						Matrix matrix = new Matrix();

						if (backTmp != null)
							c.drawBitmap(backTmp, matrix, null);
						// For a layer-99 sprite, the choice overlays go into the composite before
						// the sprite itself, so the sprite covers them.
						if (oneSprite.getLayer() == 99) {
							c = this.drawOverlays(c);
						}
						c.drawBitmap(bitmapOne, xOne, yOne, null);
						backTmp = newbm;

					}

					Penthouse.debugLog("PB end count: " + sortedBackgroundSprites.size()
							+ "---");
					// With no sprite of order 6 to 9, every popupTable entry is posted as a
					// PopupShowTask; otherwise each entry is posted as a PopupHideTask. Posting
					// through penthouse.handler keeps view changes off this render thread. Popup
					// keys are parsed as integers.
					if (cnt <= 0) {
						this.penthouse.photoBackShown = false;
						Iterator<Map.Entry<String, String>> iter = this.penthouse.popupTable
								.getEntries().entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							int popupID;
							int viewId, showFlag;
							popupID = Integer.parseInt(entry.getKey());
							viewId = this.penthouse.popupTable.getViewId(popupID);
							showFlag = this.penthouse.popupTable.getShowFlag(popupID);
							this.penthouse.handler.post(new PopupShowTask(this, viewId, showFlag));
						}

					} else {
						this.penthouse.photoBackShown = true;

						String rTmp23 = this.penthouse.variables.get("R23");
						if (rTmp23 == null) rTmp23 = "0";
						int rTmp23_value = Integer.parseInt(rTmp23);
						
						String rTmp4 = this.penthouse.variables.get("R4");
						if (rTmp4 == null) rTmp4 = "-1";
						String ITmp4 = this.penthouse.variables.get("I" + rTmp4);
						if (ITmp4 == null) ITmp4 = "-1";

						if (rTmp23_value > 0)
						{
							int rtmp4_i = Integer.parseInt(rTmp4);
							int itmp4_i = Integer.parseInt(ITmp4);
							this.penthouse.updateItemState(rtmp4_i, itmp4_i);
						}

						Iterator<Map.Entry<String, String>> iter = this.penthouse.popupTable
								.getEntries().entrySet().iterator();

						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							int popupID;
							int viewId, showFlag;
							popupID = Integer.parseInt(entry.getKey());
							viewId = this.penthouse.popupTable.getViewId(popupID);
							showFlag = this.penthouse.popupTable.getShowFlag(popupID);
							this.penthouse.handler.post(new PopupHideTask(this, viewId, showFlag));
						}
					}

					// The cache is replaced even when there were no background sprites; it is then
					// null, and later frames draw nothing from it.
					this.penthouse.photoBackBitmap = backTmp;
					this.penthouse.redrawRequested = false;

				} else {
					// Frames without a rebuild reuse the cached composite at the origin, if there is one.
					if (this.penthouse.photoBackBitmap != null)
						canvas.drawBitmap(this.penthouse.photoBackBitmap, 0, 0, null);
				}
			}

			// Chooses between branch labels and choice overlays by photoBackShown as the last
			// rebuild left it, which may be from an earlier frame.
			if (this.penthouse.photoBackShown == true)
				canvas = this.drawLabels(canvas);
			else
				canvas = this.drawOverlays(canvas);

			for (Sprite oneSprite : sortedSprites) {
				Bitmap bitmapOne = oneSprite.getBitmap();
				float xOne = oneSprite.getPosX();
				float yOne = oneSprite.getPosY();

				int ord = oneSprite.getOrder();
				// Sprites of order 101, 102 or 103 are skipped while their matching hide flag is
				// set; all other sprites are drawn.
				if (ord != 101 || this.penthouse.hideOrder101 != true) {
					if (ord != 102  || this.penthouse.hideOrder102 != true) {
						if (ord != 103 || this.penthouse.hideOrder103 != true) {
							canvas.drawBitmap(bitmapOne, xOne, yOne, null);
						}
					}
				}
			}

			// Top sprites are drawn with no filtering, over every sprite and label drawn so far.
			for (Sprite oneSprite : sortedTopSprites) {
				Bitmap bitmapOne = oneSprite.getBitmap();
				float xOne = oneSprite.getPosX();
				float yOne = oneSprite.getPosY();
				canvas.drawBitmap(bitmapOne, xOne, yOne, null);
			}
		} catch (Exception e) {
			Penthouse.debugLog("ERROR: unable to draw graphic. " + e.toString());
		}

		// 選択肢
		final HashMap<Integer, Hotspot> tmpMap = new HashMap<Integer, Hotspot>(
				this.penthouse.hotspots);
		// Hotspots are drawn outside the try, from copies of the hotspot map and id list. Hotspot
		// n is dimmed only when variable I<n> is 10 or more (missing counts as 0) and a Hotspot is
		// mapped to n. For example, I5 of "12" draws a half-transparent black box of buttonWidth
		// by buttonHeight at hotspot 5's x and y.
		final ArrayList<Integer> arrLabels = new ArrayList<Integer>(
				this.penthouse.hotspotIds);
		for (Integer obj : arrLabels) {
				String strItem = "I" + obj;
				
				//10以上になれば表示
				String rttmp = this.penthouse.variables.get(strItem);
				if (rttmp == null) rttmp = "0";
				int rdId = Integer.parseInt(rttmp);
				
				if (rdId < 10) continue;
				
				
				Hotspot hsOne;
				if (tmpMap.containsKey(obj)) {
					hsOne = tmpMap.get(obj);
				} else {
					hsOne = null;
				}

				if (hsOne != null) {
					int iButtonLeft = hsOne.getX();
					int iButtonRight = iButtonLeft + this.penthouse.buttonWidth;
					int iButtonTop = hsOne.getY();
					int iButtonBottom = iButtonTop + this.penthouse.buttonHeight;
					Paint bgPaint = new Paint();
					bgPaint.setColor(Color.BLACK);
					//半透明の黒
					bgPaint.setAlpha(128);
					canvas.drawRect(new Rect(iButtonLeft, iButtonTop,
							iButtonRight, iButtonBottom), bgPaint);

				}
			
		}

		// R3 の位置に枠線を描画
		int framedCell = Integer.parseInt((this.penthouse.variables.get("R3") == null ? "0" : this.penthouse.variables.get("R3"))); 
		// Cells run eight per row. Values 1 to 8 frame a cell in the first row; larger values use
		// column (R3 - 1) % 8 + 1 in the second row, so 16 frames its last cell and 19 the same
		// cell as 11. Example: R3 3 with cellWidth 40 spans x 80 to 120.
		if (framedCell > 0) {
			Paint controlBgPaint = new Paint();
			controlBgPaint.setStrokeWidth(this.penthouse.lineWidth);
			controlBgPaint.setColor(Color.RED);
			
			// First row: horizontal edges at y 0 and cellHeight, vertical edges at the cell's left
			// and right x.
			if (framedCell <= 8){

				canvas.drawLine(framedCell == 1 ? 0 : Math.round(this.penthouse.cellWidth * (framedCell - 1)), 0,
						Math.round(this.penthouse.cellWidth * framedCell), 0, controlBgPaint);
				
				
				canvas.drawLine(framedCell == 1 ? 0 : Math.round(this.penthouse.cellWidth * (framedCell - 1)), this.penthouse.cellHeight,
						Math.round(this.penthouse.cellWidth * framedCell), this.penthouse.cellHeight, controlBgPaint);
				

				int xt = framedCell==1?0:Math.round(this.penthouse.cellWidth * (framedCell - 1));
				canvas.drawLine(xt,0,xt,this.penthouse.cellHeight, controlBgPaint);
				
				int x = Math.round(this.penthouse.cellWidth * (framedCell));
				canvas.drawLine(x,0,x,this.penthouse.cellHeight, controlBgPaint);
			}
			else
			{
				// After folding to a column, the frame is drawn in the second row, from y
				// cellHeight to 2 × cellHeight.
				framedCell = (framedCell - 1) % 8 + 1;
				
				canvas.drawLine(framedCell == 1 ? 0 : Math.round(this.penthouse.cellWidth * (framedCell - 1)), this.penthouse.cellHeight,
						Math.round(this.penthouse.cellWidth * (framedCell)), this.penthouse.cellHeight, controlBgPaint);
				canvas.drawLine(framedCell == 1 ? 0 : Math.round(this.penthouse.cellWidth * (framedCell - 1)), this.penthouse.cellHeight*2,
						Math.round(this.penthouse.cellWidth * (framedCell)), this.penthouse.cellHeight*2, controlBgPaint);
				
				int xt = framedCell == 1 ? 0 : Math.round(this.penthouse.cellWidth * (framedCell - 1));
				canvas.drawLine(xt,this.penthouse.cellHeight,xt,this.penthouse.cellHeight*2, controlBgPaint);
				
				int x = framedCell == 1 ? this.penthouse.cellWidth  : Math.round(this.penthouse.cellWidth * (framedCell));
				canvas.drawLine(x,this.penthouse.cellHeight,x,this.penthouse.cellHeight*2, controlBgPaint);
				
			}
 		}

		// Each spec is split by Penthouse.splitValues into eight integers: left, top, right,
		// height, then alpha, red, green and blue. The fourth value is a height, so bottom is top
		// + height; e.g. top 20 with height 30 gives bottom 50. This part runs outside the try, so
		// a spec with fewer than eight values, or one that isn't an integer, throws out of onDraw.
		ArrayList<String> tArr = new ArrayList<String>(this.penthouse.rectSpecs);

		for (String strT : tArr) {
			final String[] strAr = Penthouse.splitValues(strT);
			final int left = Integer.parseInt(strAr[0]);
			final int top = Integer.parseInt(strAr[1]);
			final int right = Integer.parseInt(strAr[2]);
			final int height = Integer.parseInt(strAr[3]);
			final int bgAlpha = Integer.parseInt(strAr[4]);
			final int bgRed = Integer.parseInt(strAr[5]);
			final int bgGreen = Integer.parseInt(strAr[6]);
			final int bgBlue = Integer.parseInt(strAr[7]);

			Paint paintTimer = new Paint();
			Rect rectBg = new Rect(left, top, right, height + top);
			paintTimer.setARGB(bgAlpha, bgRed, bgGreen, bgBlue);
			canvas.drawRect(rectBg, paintTimer);
		}
		
		// 文章
		drawTextLines(canvas);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Penthouse.debugLog("surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Penthouse.debugLog("surfaceCreated");

		// スレッド始動
		if (this.penthouse.renderThread.getState() == Thread.State.TERMINATED) {
			// A Java thread can be started only once, so a thread that ended after an earlier
			// surfaceDestroyed is replaced by a new one on the same holder before start.
			this.penthouse.renderThread = new RenderThread(this.penthouse, this.getHolder(), this);
		}
		this.penthouse.renderThread.setRunning(true);
		this.penthouse.renderThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// スレッド停止
		boolean retry = true;
		
		// Clearing running ends the render loop after its current pass. join is retried until it
		// completes without interruption, so the thread has stopped drawing by the time this
		// returns and the surface goes away.
		this.penthouse.renderThread.setRunning(false);
		while (retry) {
			try {
				this.penthouse.renderThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
