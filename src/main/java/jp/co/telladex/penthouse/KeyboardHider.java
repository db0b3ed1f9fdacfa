/*
 * Resolves a text field by its index in penthouse.textFields, hides the soft keyboard from that
 * field's window, then releases the index.
 */
package jp.co.telladex.penthouse;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class KeyboardHider implements Runnable {
    final Penthouse penthouse;
    private final int viewIndex;

    KeyboardHider(Penthouse penthouse, int viewIndex) {
        this.penthouse = penthouse;
        this.viewIndex = viewIndex;
    }

    @Override
    public final void run() {
        int viewId = this.penthouse.textFields.getViewId(this.viewIndex);
        EditText editText = this.penthouse.findViewById(viewId);
        // A missing view skips only the keyboard step.
        if (editText != null) {
            // Hide the soft keyboard before the field is released
            ((InputMethodManager) this.penthouse.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Runs whether or not the view was found, so the index is always released.
        this.penthouse.textFields.release(this.viewIndex);
    }
}
