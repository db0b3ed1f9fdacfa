/*
 * Holds a hotspot's corner in screen pixels, as set from a "hotspot" script row after scaling.
 */
package jp.co.telladex.penthouse;

/**
 * Top left corner of an item's hotspot, one button in size.
 */
final class Hotspot
{
	private final int x;
	private final int y;

	Hotspot(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX(){
		return x;
	}

	public int getY(){
		return y;
	}
}
