/*
 * Settings screen with a volume slider for the music stream and two mutually exclusive check boxes
 * that choose a countdown sound of 3 or 5. The boxes are restored from the "SaveSate" preferences
 * on each resume and the choice is written back on each pause, as 0 when neither box is checked.
 * Volume key presses move the stream volume and the slider together.
 */
package oops.hiitintervaltimer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class setting extends Activity {
	/**
	 * Last box checked, 3 or 5; meaningful only while threeCheck or fiveCheck is true.
	 */
	private int leftSound;
	private boolean threeCheck, fiveCheck;
	private AudioManager audioManager;
	private SeekBar volumebar;
	private CheckBox threeleft, fiveleft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		threeleft = (CheckBox) findViewById(R.id.threeleft);
		threeleft
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							leftSound = 3;
							fiveleft.setChecked(false);
							threeCheck = true;
						} else
							threeCheck = false;
					}
				});
		fiveleft = (CheckBox) findViewById(R.id.fiveleft);
		fiveleft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					leftSound = 5;
					threeleft.setChecked(false);
					fiveCheck = true;
				} else
					fiveCheck = false;
			}
		});
		// Volume keys act on the music stream, matching the slider.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCurrentVolumn = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumebar = (SeekBar) findViewById(R.id.seekBar1);
		volumebar.setMax(nMax);
		// The slider is set before its listener is attached, so this initial value does not call
		// setStreamVolume.
		volumebar.setProgress(nCurrentVolumn);
		volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress maps one to one to the stream's volume index; setProgress from
				// onKeyDown also arrives here and sets the volume to the value just read.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
		// A missing value defaults to 3, so the first visit shows the 3 box checked; a stored 0
		// checks neither box.
		leftSound = pref.getInt("leftSound", 3);
		if (leftSound == 3)
			threeleft.setChecked(true);
		else if (leftSound == 5)
			fiveleft.setChecked(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
		Editor edit = pref.edit();
		// Neither box checked is stored as 0, in place of leftSound, which still holds the last
		// pick.
		if (threeCheck != true && fiveCheck != true)
			edit.putInt("leftSound", 0);
		else
			edit.putInt("leftSound", leftSound);
		edit.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finish = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// finish only schedules the close, so the default key handling still runs and its
			// result is returned.
			finish = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Raises the volume one step with the system panel shown, then reads it back so the
			// slider matches.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			int nCurrentVolumn = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumebar.setProgress(nCurrentVolumn);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Same as the raise case, one step down.
			audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			int nCurrentVolumn2 = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			volumebar.setProgress(nCurrentVolumn2);
			break;
		default:
			finish = super.onKeyDown(keyCode, event);
			break;
		}
		// Stays true for both volume keys, consuming them so the system does not change the volume
		// a second time.
		return finish;
	}
}
