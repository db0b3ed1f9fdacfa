/*
 * Holds one bitmap with its position, layer, order and file name, and gives the sort order used by
 * GameSurfaceView's sprite TreeSets.
 */
package jp.co.telladex.penthouse;

import android.graphics.Bitmap;

final class Sprite implements Comparable
{
	final Penthouse penthouse;

	private Bitmap bitmap;
	private float posX;
	private float posY;
	private int layer;
	private int order;
	private String fileName;
	
	public Sprite(Penthouse penthouse, Bitmap bmp, float x, float y, int layer, int order, String fileName) {
        this.penthouse = penthouse;

		this.bitmap = bmp;
		this.posX = x;
		this.posY = y;
		this.layer = layer;
		this.order = order;
		this.fileName = fileName;
	}
	
	public Bitmap getBitmap(){
		return bitmap;
	}
	
	public float getPosX(){
		return posX;
	}
	
	public float getPosY(){
		return posY;
	}

	/*
	 * layer で比較し、layer が同じ場合は order の大きい方を前にする。
	 * 0 は返さない
	 */
	@Override
	public int compareTo(Object other) {
		// In drawing terms, the higher order in a layer is painted first and ends up underneath;
		// e.g. layer 1 order 5 sorts before layer 1 order 3, and layer 0 sorts before layer 2.
		final Sprite otherSprite = (Sprite)other;
		int bRet = new Integer(this.layer).compareTo(new Integer(otherSprite.layer));

		if (bRet == 0) {
			if ((new Integer(this.order).compareTo(new Integer(otherSprite.order)))>0){
				bRet = -1;
			} else {
				bRet = 1;
			}
		}

		return bRet;
		
	}
	
	public int getLayer(){
		return layer;
	}
	
	public int getOrder(){
		return order;
	}
	
	public String getFileName(){
		return fileName;
	}

}
