package jp.co.telladex.penthouse;

import android.view.View;
import android.widget.EditText;

/**
 * Makes the popup with viewId visible only when showFlag is 0, otherwise GONE; a missing view is
 * ignored.
 */
class PopupShowTask implements Runnable {
	final GameSurfaceView view;
	
	private final int viewId;
	private final int showFlag;
	
	PopupShowTask(GameSurfaceView view, int viewId, int showFlag){
		this.view = view;
		
		this.viewId = viewId;
		this.showFlag = showFlag;
	}

	@Override
	public final void run() {
		EditText popup = view.penthouse.findViewById(viewId);
		if (popup != null) {
			if (showFlag == 0) {
				popup.setVisibility(View.VISIBLE);
				Penthouse.debugLog("current no pop_up visible");
			} else{
				popup.setVisibility(View.GONE);
				Penthouse.debugLog("current no pop_up gone");
			}
			
		}
	}
}
