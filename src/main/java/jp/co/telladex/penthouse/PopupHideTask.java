package jp.co.telladex.penthouse;

import android.view.View;
import android.widget.EditText;

/**
 * The inverse of PopupShowTask: visible only when flag y is 1, otherwise GONE; a missing view is
 * ignored.
 */
class PopupHideTask implements Runnable {
	final GameSurfaceView view;
	
	private final int x;
	private final int y;
	
	PopupHideTask(GameSurfaceView view, int x, int y){
		this.view = view;
		
		this.x = x;
		this.y = y;
	}

	@Override
	public final void run() {
		EditText popup = (EditText)view.penthouse.findViewById(x);
		if (popup != null) {
			if (y == 0x00000001) {
				popup.setVisibility(View.VISIBLE);
				Penthouse.debugLog("current pop_up visible");
			} else{
				popup.setVisibility(View.GONE);
				Penthouse.debugLog("current pop_up gone");
			}
			
		}
	}
}
