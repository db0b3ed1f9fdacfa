/*
 * Builds the shown message one row at a time: appending "Hi" then "Bye" leaves "Hi\nBye", and
 * clear returns it to null.
 */
package jp.co.telladex.penthouse;

/**
 * The message being shown: the lines of the script's text rows joined with "\n", or null when
 * there is none.
 */
final class MessageBuffer
{
	private String displayText = null;

	public String getDisplayText(){
		return displayText;
	}

	void append(String line) {
		displayText = (displayText == null) ? line : displayText + "\n" + line;
	}

	void clear() {
		displayText = null;
	}
}
