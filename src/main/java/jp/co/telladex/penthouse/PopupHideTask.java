package jp.co.telladex.penthouse;

import android.view.View;
import android.widget.EditText;

/**
 * The inverse of PopupShowTask: visible only when showFlag is 1, otherwise GONE; a missing view is
 * ignored.
 */
class PopupHideTask implements Runnable {
	final GameSurfaceView view;
	
	private final int viewId;
	private final int showFlag;
	
	PopupHideTask(GameSurfaceView view, int viewId, int showFlag){
		this.view = view;
		
		this.viewId = viewId;
		this.showFlag = showFlag;
	}

	@Override
	public final void run() {
		EditText popup = view.penthouse.findViewById(viewId);
		if (popup != null) {
			if (showFlag == 1) {
				popup.setVisibility(View.VISIBLE);
				Penthouse.debugLog("current pop_up visible");
			} else{
				popup.setVisibility(View.GONE);
				Penthouse.debugLog("current pop_up gone");
			}
			
		}
	}
}
