/*
 * Stores each popup's show flag as text and reads it back as a number; view ids come from the
 * shared TextFields, so a popup id and the same field slot resolve to the same view.
 */
package jp.co.telladex.penthouse;

import java.util.HashMap;
import java.util.Map;

/**
 * Which text fields are popups: popup id (a text field's slot index) to its show flag, 0 to show
 * it outside the photo view and 1 inside it.
 */
final class PopupTable
{
	private final HashMap<String, String> entries = new HashMap<String, String>();
	private final TextFields textFields;

	PopupTable(TextFields textFields) {
		this.textFields = textFields;
	}

	public Map<String, String> getEntries(){
		return entries;
	}

	public int getViewId(int id){
		return textFields.getViewId(id);
	}

	public int getShowFlag(int id){
		return Integer.parseInt(entries.get(String.valueOf(id)));
	}
}
