/*
 * Tests the standalone setting screen: the countdown choice is stored when the screen pauses, and
 * the volume bar and the volume keys both drive and follow the music stream volume.
 */
package oops.hiitintervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Test
	public void settingsScreenKeepsTheCountdownAndSetsTheVolume() {
		ActivityController<setting> controller = Robolectric.buildActivity(setting.class).setup();
		setting screen = controller.get();
		CheckBox three = (CheckBox) screen.findViewById(R.id.threeleft);
		CheckBox five = (CheckBox) screen.findViewById(R.id.fiveleft);
		// Three seconds is the checked choice at first; checking five stores 5 once the screen
		// pauses.
		assertTrue(three.isChecked());
		five.performClick();
		controller.pause();
		assertEquals(5, screen.getSharedPreferences("SaveSate", 0).getInt("leftSound", 0));
		controller.resume();
		// A second click unchecks five, which stores 0; the -1 default proves the value was
		// written.
		five.performClick();
		controller.pause();
		assertEquals(0, screen.getSharedPreferences("SaveSate", 0).getInt("leftSound", -1));

		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekBar1);
		bar.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The volume-up key is consumed, raises the volume from 3 to 4 and moves the bar with it;
		// volume down then moves the bar back to 3.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(4, bar.getProgress());
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(3, bar.getProgress());
	}
}
