package jp.co.telladex.penthouse;

import android.view.View;
import android.widget.EditText;

/**
 * Makes the popup with view id x visible only when flag y is 0, otherwise GONE; a missing view is
 * ignored.
 */
class PopupShowTask implements Runnable {
	final GameSurfaceView view;
	
	private final int x;
	private final int y;
	
	PopupShowTask(GameSurfaceView view, int x, int y){
		this.view = view;
		
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		EditText popup = (EditText)view.penthouse.findViewById(x);
		if (popup != null) {
			if (y == 0x00000000) {
				popup.setVisibility(View.VISIBLE);
				Penthouse.debugLog("current no pop_up visible");
			} else{
				popup.setVisibility(View.GONE);
				Penthouse.debugLog("current no pop_up gone");
			}
			
		}
	}
}
