/*
 * Beeps for 20 ms on each call through one ToneGenerator, made when the class loads, on the music
 * stream at volume 50.
 */
package jp.co.telladex.penthouse;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The voice of the typed message: a short beep for each character typed out.
 */
final class Speech
{
	private static final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);

	static void speakNext() {
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 20);
	}
}
