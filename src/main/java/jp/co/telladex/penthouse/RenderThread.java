/*
 * Runs the game loop on its own thread. Each pass that SceneDrawer allows locks the canvas, draws
 * a frame with GameSurfaceView.onDraw, advances Penthouse's mode, then interprets script rows
 * until the script pauses. That work runs while holding the surface holder's monitor, and a canvas
 * that was obtained is posted back in finally. The loop repeats while running is true.
 */
package jp.co.telladex.penthouse;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.util.Arrays;

final class RenderThread extends Thread
{
	private GameSurfaceView view;
	/**
	 * volatile so that setRunning(false) called from the surface callbacks is seen by this loop.
	 */
	private volatile boolean running = false;
    final Penthouse penthouse;

	public RenderThread(Penthouse penthouse, SurfaceHolder surfaceHolder,
			GameSurfaceView stage) {
		super();
        this.penthouse = penthouse;

		penthouse.surfaceHolder = surfaceHolder;
		this.view = stage;

	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void run() {

    	boolean firstFrame = true;
		SceneDrawer sceneDrawer = new SceneDrawer();
		
		
		while (running) {
    		penthouse.exitLoop = false;
  
			Canvas canvas = null;
			
			if (firstFrame) {
				try {
					canvas = penthouse.surfaceHolder.lockCanvas(null);
					synchronized (penthouse.surfaceHolder) {
						penthouse.prepareFrame();
						view.onDraw(canvas);

						Penthouse.finishFrame();
				        // Mode 1 initialises scenes, keeps a sorted copy of the scene rows and
				        // moves to mode 2. Mode 2 points the script at the first scene row and
				        // falls through into mode 3 on the same frame, so that scene is entered at
				        // once. Mode 3 enters a new scene only when sceneChanged is set.
				        switch (penthouse.mode) {
				        case 1:
				        	Penthouse.debugLog("MODE_APP_START");
							penthouse.initScenes();
							penthouse.sortedSceneRows = penthouse.sceneRows.clone();
							Arrays.sort(penthouse.sortedSceneRows);
							penthouse.scriptAnalysisRow = -1;
				        	penthouse.mode = 2;
				        	break;
				        	
				        case 2:
				        	Penthouse.debugLog("MODE_GAME_START");
				        	
				        	penthouse.sceneChanged = true;
				        	penthouse.scriptAnalysisRow = penthouse.sceneRows[0];
				        	
				        	Penthouse.debugLog("SCENE = " + penthouse.sceneRows[0]);
				        	penthouse.mode = 3;
				        case 3:

				        	if (penthouse.sceneChanged) {
				        		Penthouse.debugLog("#####seenChange looo");
								penthouse.sceneChanged = false;
				        		penthouse.changeScene(penthouse.scriptAnalysisRow);
				        	}			        	
				        	
							break;
		
				        }
	
						// キー待ちでなければループする
						if ((!penthouse.keyWait)&&(!penthouse.scriptPaused)){
							// ループ開始
							penthouse.scriptLooping = true;
							Penthouse.debugLog("keyWait: " + penthouse.keyWait + " drawImageFlag: "
									+ penthouse.drawImageFlag + " exitloop: " + penthouse.exitLoop);
							// Reads and analyses each row in turn, using the byte offset and
							// length stored in scriptRowBytes. The loop stops once analysis sets
							// keyWait, drawImageFlag or exitLoop.
							while ((!penthouse.keyWait) && (!penthouse.drawImageFlag) && (!penthouse.exitLoop)) {
								penthouse.scriptAnalysisRow++;
								Penthouse.debugLog("b4 analysis: scriptAnalysisRow=" + penthouse.scriptAnalysisRow
										+ ". byte index, byte length: "
										+ penthouse.scriptRowBytes[penthouse.scriptAnalysisRow][0] + ", "
										+ penthouse.scriptRowBytes[penthouse.scriptAnalysisRow][1]);
								penthouse.analyzeScript(penthouse
										.readScriptRow(penthouse.scriptRowBytes[penthouse.scriptAnalysisRow][0],
											penthouse.scriptRowBytes[penthouse.scriptAnalysisRow][1]));
							}
							
							
							if (penthouse.drawImageFlag) {
								penthouse.drawImageFlag = false;
								Penthouse.onImageDrawn();
								penthouse.imageDrawCount++;
							}
							
						}
						
					}
				} finally {
					if (canvas != null) {
						penthouse.surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
			
			firstFrame = sceneDrawer.nextFrame();
		}

	}

}
