// Stand-in for the device's screen: Robolectric's SurfaceView holder gives no canvas, so this one draws each frame into a Bitmap of the view's size.
package jp.co.telladex.penthouse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import org.robolectric.shadows.ShadowSurfaceView;

public class DeviceScreen extends ShadowSurfaceView.FakeSurfaceHolder {
	final Bitmap bitmap;

	public DeviceScreen(View view) {
		bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	}

	@Override
	public Canvas lockCanvas(Rect dirty) {
		// Ignores dirty, which Android clips drawing to; this canvas always covers the whole
		// bitmap.
		return new Canvas(bitmap);
	}
}
