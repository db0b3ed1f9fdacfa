/*
 * Holds one label as built from a "choice" or "branch" row: the text as written, a position
 * already in screen pixels, and three colour numbers passed through without range checks.
 */
package jp.co.telladex.penthouse;

/**
 * A line of text drawn at (x, y) in one colour: a choice or a branch label.
 */
final class TextLabel
{
	private final String text;
	private final int x;
	private final int y;
	private final int red;
	private final int green;
	private final int blue;

	TextLabel(String text, int x, int y, int red, int green, int blue) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public String getText(){
		return text;
	}

	public int getX(){
		return x;
	}

	public int getY(){
		return y;
	}

	public int getRed(){
		return red;
	}

	public int getGreen(){
		return green;
	}

	public int getBlue(){
		return blue;
	}
}
