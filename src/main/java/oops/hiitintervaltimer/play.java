/*
 * Shows a running interval workout driven by a bound service and lets the user pause it, toggle
 * sound and vibration, change volume and pick a countdown sound. onCreate starts and binds the
 * service. On each resume a worker thread posts a message every 50 ms, and the handler on the main
 * thread polls the service for state, round and remaining times and redraws them. Button taps
 * update local flags and icons, and also the service once it is bound. The play, sound and
 * vibration flags are written to the "SaveSate" preferences on pause and read back on resume, and
 * the service is stopped only when the workout ends or the user confirms leaving with Back.
 */
package oops.hiitintervaltimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class play extends Activity {
	/**
	 * leftSound is the countdown-sound choice in use, which the code writes as 0, 3 or 5;
	 * tempLeftSound holds the dialog's pending pick until OK copies it over.
	 */
	private int leftSound, tempLeftSound;
	/**
	 * threeCheck and fiveCheck mirror the two dialog check boxes; isPlay, isSound and isVibration
	 * mirror the toggle buttons and are saved on pause.
	 */
	private boolean threeCheck, fiveCheck, isPlay, isSound, isVibration;
	private Intent intent;
	private TextView volumeprint, stateprint, roundprint, totallefttimeprint;
	private TextView stateval, roundval, totallefttimeval;
	/**
	 * Set by stopThread; the worker thread reads it between ticks.
	 */
	private boolean isExit;
	private ImageView settingbutton, playorpausebutton, soundbutton,
			vibrationbutton;
	private AudioManager audioManager;
	private SeekBar volumebar;
	private CheckBox threeleft, fiveleft;
	private Button okButton4;
	Dialog dialog4;
	/**
	 * Reference to the bound service, usable only while mBound is true, and every use in this
	 * class checks mBound first.
	 */
	background mService;
	boolean mBound = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder service) {

			// The binder is the service's LocalBinder, whose getService hands back the service
			// object itself, so later calls are plain method calls.
			mService = ((background.LocalBinder) service).getService();
			mBound = true;
		}

		public void onServiceDisconnected(ComponentName className) {
			// Called only when the connection is lost unexpectedly; normal unbinding in stopDemon
			// and onDestroy clears mBound itself.
			mBound = false;
		}
	};
	/**
	 * Created along with the activity on the main thread, so handleMessage runs there and may
	 * touch views; each message from TimerThread causes one refresh from the service.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mBound) {
				// A pause reported by the service pulls the local flag and icon to the paused
				// state; the reverse case, service running while isPlay is false, is not synced
				// here.
				if (mService.getPauseState()) {
					isPlay = false;
					playorpausebutton.setImageResource(R.drawable.play);
				}
				if (isPlay)
					stateprint.setText(mService.getStateString());
				else
					stateprint.setText(mService.getStateString()
							+ getString(R.string.pausemessage));
				// Example: 95,000 ms left in the current state shows as 01:35.
				stateval.setText(getMinSecPrint(mService.getStateTimeLeft()));
				roundval.setText(mService.getRoundString());
				totallefttimeval.setText(getHourMinSecPrint(mService
						.getTotalTimeLeft()));
				// isPlay is set true before stopDemon and finish, so onPause saves a running state
				// for the next workout rather than a paused one.
				if (mService.getIsEnd()) {
					isPlay = true;
					stopDemon();
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play);
		// Keeps the screen on while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Hardware volume keys adjust the music stream, the same stream the settings slider
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setInitAndButtonListener();
		// intent must be set before startDemon, which uses it for both startService and
		// bindService.
		intent = new Intent(this, background.class);
		startDemon();
	}

	/**
	 * Builds a fresh full-screen dialog on each call, so its views and listeners are bound anew
	 * every time it opens.
	 */
	void settingDialog() {
		dialog4 = new Dialog(this, android.R.style.Theme_Translucent);
		dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog4.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog4.setCancelable(true);
		dialog4.setContentView(R.layout.settingdialog);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
				getResources().getDisplayMetrics());
		// A sixth of the screen height left after 200 dp, scaled by 0.4. Example: a 1920 px screen
		// at density 3 gives px = 600, (1920 - 600) / 6 = 220, then 220 * 0.4 = 88 px.
		int textSize = (int) ((screenHeight - px) * ((double) 1 / 6));
		textSize *= 0.4;

		volumeprint = (TextView) dialog4.findViewById(R.id.volumemessage);
		volumeprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		volumeprint.setText(getString(R.string.volumemessage));

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The slider range is the stream's own 0 to max, so progress maps directly to a volume
		// index.
		int nMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int nCurrentVolumn = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumebar = (SeekBar) dialog4.findViewById(R.id.seekBar1);
		volumebar.setMax(nMax);
		volumebar.setProgress(nCurrentVolumn);
		// The initial progress is set before this listener is attached, so opening the dialog does
		// not rewrite the volume.
		volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every progress change, drags included, sets the music volume at once; flags 0
				// means no system volume panel appears.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
			}
		});

		threeleft = (CheckBox) dialog4.findViewById(R.id.threeleft);
		threeleft
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking one box unchecks the other, so at most one countdown length is
						// selected; unchecking leaves tempLeftSound at its last value, which OK
						// then overrides through the flags.
						if (isChecked) {
							tempLeftSound = 3;
							fiveleft.setChecked(false);
							threeCheck = true;
						} else
							threeCheck = false;
					}
				});

		fiveleft = (CheckBox) dialog4.findViewById(R.id.fiveleft);
		fiveleft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tempLeftSound = 5;
					threeleft.setChecked(false);
					fiveCheck = true;
				} else
					fiveCheck = false;
			}
		});
		okButton4 = (Button) dialog4.findViewById(R.id.ok4);
		okButton4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leftSound = tempLeftSound;
				// SAVE & SEND TO SERVICE
				SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
				Editor edit = pref.edit();
				// Both boxes unchecked means no countdown sound, stored and sent as 0 whatever
				// tempLeftSound holds.
				if (threeCheck != true && fiveCheck != true) {
					edit.putInt("leftSound", 0);
					if (mBound)
						mService.setLeftSound(0);
					leftSound = 0;
				} else {
					edit.putInt("leftSound", leftSound);
					if (mBound)
						mService.setLeftSound(leftSound);
				}
				// commit writes synchronously, so the value is stored before the toast appears and
				// the dialog closes.
				edit.commit();
				Context context = getApplicationContext();
				CharSequence text = getString(R.string.savemessage);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				dialog4.dismiss();
			}
		});
		// setChecked fires the listeners above, so the flags and tempLeftSound follow the stored
		// value; 0 leaves both boxes unchecked. The flags are cleared first, so none is left over
		// from a dialog that was cancelled.
		threeCheck = fiveCheck = false;
		if (leftSound == 3)
			threeleft.setChecked(true);
		else if (leftSound == 5)
			fiveleft.setChecked(true);
		// Set after the setChecked calls so the pending pick starts equal to the stored value,
		// including 0, where no listener runs.
		tempLeftSound = leftSound;
		dialog4.show();
	}

	/**
	 * Sizes the six text views from the screen height and wires the four buttons; it runs from
	 * onCreate before the service is bound, which is why each listener checks mBound.
	 */
	public void setInitAndButtonListener() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int screenHeight = metrics.heightPixels;
		float tempSize = (float) 1 / 7;
		tempSize = tempSize * screenHeight;
		// Labels use 0.4 and values 0.55 of a seventh of the screen height. Example: 1400 px gives
		// 200, so labels are 80 px and values 110 px.
		float printSize = tempSize * 0.4f;
		float printSize2 = tempSize * 0.55f;
		stateprint = (TextView) findViewById(R.id.stateprint);
		stateprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize);
		roundprint = (TextView) findViewById(R.id.roundprint);
		roundprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize);
		totallefttimeprint = (TextView) findViewById(R.id.totallefttimeprint);
		totallefttimeprint.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize);
		stateval = (TextView) findViewById(R.id.stateval);
		stateval.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize2);
		roundval = (TextView) findViewById(R.id.roundval);
		roundval.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize2);
		totallefttimeval = (TextView) findViewById(R.id.totallefttimeval);
		totallefttimeval.setTextSize(TypedValue.COMPLEX_UNIT_PX, printSize2);
		playorpausebutton = (ImageView) findViewById(R.id.playorpausebutton);
		playorpausebutton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Toggles between running and paused; if the service is not yet bound,
						// only the flag and icon change.
						if (isPlay) {
							playorpausebutton
									.setImageResource(R.drawable.play);
							isPlay = false;
							if (mBound)
								mService.setPause(true);
						} else {
							playorpausebutton
									.setImageResource(R.drawable.pause);
							isPlay = true;
							if (mBound)
								mService.setPause(false);
						}
					}
				});
		vibrationbutton = (ImageView) findViewById(R.id.vibrationbutton);
		vibrationbutton
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						if (isVibration) {
							isVibration = false;
							vibrationbutton
									.setImageResource(R.drawable.vibrationoff);
						} else {
							isVibration = true;
							vibrationbutton
									.setImageResource(R.drawable.vibrationon);
						}
						// The service gets the new vibration setting only if bound; otherwise the
						// flag is just saved on pause.
						if (mBound)
							mService.setIsVibration(isVibration);
					}
				});
		soundbutton = (ImageView) findViewById(R.id.soundbutton);
		soundbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (isSound) {
					isSound = false;
					soundbutton.setImageResource(R.drawable.soundoff);
				} else {
					isSound = true;
					soundbutton.setImageResource(R.drawable.soundon);
				}
				if (mBound)
					mService.setIsSound(isSound);
			}
		});
		settingbutton = (ImageView) findViewById(R.id.settingbutton);
		settingbutton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				settingDialog();
			}
		});
	}

	/**
	 * Both calls use the same intent; the binding arrives later in onServiceConnected, so mBound
	 * stays false for the first ticks.
	 */
	void startDemon() {
		startService(intent);
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unbinds before stopping, so no binding from this activity keeps the started service alive.
	 */
	void stopDemon() {
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
		stopService(intent);
	}

	/**
	 * A new thread is started on every resume and ends at the next check after stopThread sets
	 * isExit, or after a newer thread has replaced it.
	 */
	void startThread() {
		isExit = false;
		thread = new TimerThread();
		thread.start();
	}

	void stopThread() {
		isExit = true;
	}

	private TimerThread thread;

	class TimerThread extends Thread {
		public void run() {
			while (!isExit && thread == this) {
				// Each tick posts an empty message with what 0, so the refresh itself runs on the
				// main thread; 50 ms gives about 20 refreshes a second.
				mHandler.sendEmptyMessage(0);
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds, dropping any remainder below a second.
	 * Example: 3,725,500 ms gives 01:02:05.
	 */
	public String getHourMinSecPrint(long TTIME) {
		long oSec = (TTIME % (1000 * 60)) / 1000;
		long oMin = (TTIME % (1000 * 3600)) / (1000 * 60);
		long oHour = TTIME / (1000 * 3600);
		return String.format("%02d:%02d:%02d", oHour, oMin, oSec);
	}

	/**
	 * Like getHourMinSecPrint but drops whole hours, showing only the time within the current
	 * hour. Example: 3,725,500 ms gives 02:05.
	 */
	public String getMinSecPrint(long TTIME) {
		long oSec = (TTIME % (1000 * 60)) / 1000;
		TTIME %= (1000 * 3600);
		long oMin = TTIME / (1000 * 60);
		return String.format("%02d:%02d", oMin, oSec);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroy without stopDemon, as on rotation, unbinds here; the started service runs on.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	/**
	 * Restarts the refresh thread and reloads the toggles and leftSound, defaulting to running,
	 * sound on, vibration on and leftSound 3; only the icons are redrawn and the service is not
	 * told.
	 */
	public void onResume() {
		super.onResume();
		startThread();
		SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
		isPlay = pref.getBoolean("isPlay", true);
		isSound = pref.getBoolean("isSound", true);
		isVibration = pref.getBoolean("isVibration", true);
		leftSound = pref.getInt("leftSound", 3);
		if (isPlay)
			playorpausebutton.setImageResource(R.drawable.pause);
		else
			playorpausebutton.setImageResource(R.drawable.play);
		if (isSound)
			soundbutton.setImageResource(R.drawable.soundon);
		else
			soundbutton.setImageResource(R.drawable.soundoff);
		if (isVibration)
			vibrationbutton.setImageResource(R.drawable.vibrationon);
		else
			vibrationbutton.setImageResource(R.drawable.vibrationoff);

	}

	/**
	 * Stops the refresh thread and saves the three toggles; leftSound is saved only by the
	 * dialog's OK button.
	 */
	public void onPause() {
		super.onPause();
		stopThread();
		// Save state
		SharedPreferences pref = getSharedPreferences("SaveSate", MODE_PRIVATE);
		Editor edit = pref.edit();
		edit.putBoolean("isPlay", isPlay);
		edit.putBoolean("isSound", isSound);
		edit.putBoolean("isVibration", isVibration);
		edit.commit();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.quitmessage))
					.setPositiveButton(getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// As at workout end, isPlay is saved as true so the next run
									// does not open paused.
									isPlay = true;
									stopDemon();
									finish();
								}
							}).setNegativeButton(getString(R.string.no), null)
					.show();
			// consume back so the activity stays open until the user confirms
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
