/*
 * Keeps open text fields in a list whose null entries are free slots; each new field gets the
 * lowest free index and a view id of FIRST_VIEW_ID plus that index.
 */
package jp.co.telladex.penthouse;

import android.view.ViewGroup;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Slots of the text input fields made at run time. A slot's view id follows from its index, so a
 * slot with no open field has an id that no view holds.
 */
final class TextFields
{
	private static final int FIRST_VIEW_ID = 0x1000;
	private final ArrayList<EditText> fields = new ArrayList<EditText>();

	/**
	 * Puts the field into the first free slot, gives it that slot's view id and returns the index.
	 */
	int add(EditText field) {
		// Slots {a, null, c} give index 1 and id FIRST_VIEW_ID + 1; when no slot is free, the list
		// grows by one.
		int index = fields.indexOf(null);
		if (index < 0) {
			index = fields.size();
			fields.add(field);
		} else {
			fields.set(index, field);
		}
		field.setId(getViewId(index));
		return index;
	}

	int getViewId(int index) {
		return FIRST_VIEW_ID + index;
	}

	/**
	 * Frees the slot and takes its field out of the layout.
	 */
	void release(int index) {
		// The null stays in the list, so the next add reuses this index and its view id.
		EditText field = fields.set(index, null);
		((ViewGroup) field.getParent()).removeView(field);
	}
}
