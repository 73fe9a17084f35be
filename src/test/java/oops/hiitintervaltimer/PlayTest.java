/*
 * Robolectric tests that run short workouts through the play screen and the background service in
 * real time. setUp stores a one-second prep, work, rest and cooldown with one round. go starts
 * play from the main screen's go button, creates the service by hand and registers its binder, so
 * play's bind reaches that instance. run sleeps in 20 ms steps, idling the main looper, until the
 * time is up or play finishes. field reads the service's private fields by reflection, played
 * counts sounds the shadow SoundPool recorded, and tearDown destroys the last service.
 */
package oops.hiitintervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private Application app;
	private ServiceController<background> service;
	private ActivityController<play> controller;
	private play screen;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		phases(1000, 1);
	}

	@After
	public void tearDown() {
		// A test that destroys its own service sets the field to null, so the service is not
		// destroyed twice.
		if (service != null)
			service.destroy();
	}

	private void phases(long prep, int rounds) {
		// Times are in milliseconds; every workout here has 1 s of work, rest and cooldown.
		prefs().edit().putLong("curprep", prep).putLong("curwork", 1000).putLong("currest", 1000)
				.putInt("curround", rounds).putLong("curcooldown", 1000).commit();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("SaveSate", 0);
	}

	/** The go button of the main screen, then play as the host starts it, bound to the service. */
	private void go() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.go).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(play.class.getName(), intent.getComponent().getClassName());
		// Robolectric does no real binding, so the service is created here and its binder is
		// registered for its component; play's bindService then connects to this instance.
		service = Robolectric.buildService(background.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, background.class),
				service.get().onBind(intent));
		controller = Robolectric.buildActivity(play.class, intent).setup();
		screen = controller.get();
		// Idling delivers the connection and whatever play posts on start.
		idle();
		// Besides binding, play must also have started the service.
		assertEquals(background.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void run(long millis) throws InterruptedException {
		// Sleeps real time between idles so whatever the run schedules against the clock gets to
		// fire; the loop stops early once play is finishing.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end && !screen.isFinishing();) {
			Thread.sleep(20);
			idle();
		}
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private int image(int id) {
		// getCreatedFromResId gives the drawable resource the image came from, so the icon can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private Object field(String name) throws Exception {
		// Renaming a service field breaks every test that reads it here.
		Field field = background.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(service.get());
	}

	private int played(int resId) throws Exception {
		return ((ShadowSoundPool) shadowOf((SoundPool) field("pool"))).getResourcePlaybacks(resId).size();
	}

	@Test
	public void aWorkoutRunsThroughEveryPhaseAndCloses() throws Exception {
		// A 2 s prep, two rounds of 1 s work and 1 s rest, and a 1 s cooldown make 2 + 2 × 2 + 1 =
		// 7 s.
		phases(2000, 2);
		go();
		List<String> phases = new ArrayList<String>();
		List<String> totals = new ArrayList<String>();
		while (!screen.isFinishing()) {
			run(20);
			String phase = text(R.id.stateprint) + " " + text(R.id.roundval);
			// A sample is recorded only when it differs from the last one, so each stretch of a
			// phase appears once.
			if (phases.isEmpty() || !phases.get(phases.size() - 1).equals(phase))
				phases.add(phase);
			if (totals.isEmpty() || !totals.get(totals.size() - 1).equals(text(R.id.totallefttimeval)))
				totals.add(text(R.id.totallefttimeval));
		}
		assertEquals("[Prep 1/2, Work 1/2, Rest 1/2, Work 2/2, Rest 2/2, Cooldown 2/2, Finished 2/2]",
				phases.toString());
		for (int i = 1; i < totals.size(); i++)
			assertTrue(totals.get(i).compareTo(totals.get(i - 1)) < 0);
		assertEquals("00:00:00", totals.get(totals.size() - 1));
		// Five or more distinct totals mean the display changed during the run, not only at its
		// end.
		assertTrue(totals.size() >= 5);
		// Finishing the workout stops the service.
		assertEquals(background.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void signalsFollowThePhasesAndTheSwitches() throws Exception {
		go();
		// The default workout lasts 1 + 2 × 1 + 1 = 4 s, so 6 s covers it to the end.
		run(6000);
		assertEquals(2, played(R.raw.whistle2));
		assertEquals(1, played(R.raw.endwhistle));
		assertTrue(played(R.raw.beep) > 0);
		// getMilliseconds is the length of the last vibration the shadow recorded.
		assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void noSignalsWithSoundVibrationAndCountdownOff() throws Exception {
		prefs().edit().putBoolean("isSound", false).putBoolean("isVibration", false).commit();
		go();
		run(6000);
		assertEquals(0, played(R.raw.whistle2) + played(R.raw.endwhistle) + played(R.raw.beep));
		assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		// Each go creates a new service, so the first is destroyed before the second run.
		service.destroy();

		// A countdown of 0 silences only the beeps; the two whistles still sound.
		prefs().edit().putBoolean("isSound", true).putInt("leftSound", 0).commit();
		go();
		run(6000);
		assertEquals(0, played(R.raw.beep));
		assertEquals(2, played(R.raw.whistle2));
	}

	@Test
	public void pauseFreezesTheTimesAndResumeGoesOn() throws Exception {
		phases(5000, 1);
		go();
		run(300);
		screen.findViewById(R.id.playorpausebutton).performClick();
		assertEquals(R.drawable.play, image(R.id.playorpausebutton));
		// The snapshot is taken 100 ms after pausing, so an update already under way does not
		// count as movement.
		run(100);
		String state = text(R.id.stateval), total = text(R.id.totallefttimeval);
		long frozen = service.get().getTotalTimeLeft();
		run(1500);
		assertEquals(state, text(R.id.stateval));
		assertEquals(total, text(R.id.totallefttimeval));
		assertEquals(frozen, service.get().getTotalTimeLeft());
		assertTrue(text(R.id.stateprint).endsWith(screen.getString(R.string.pausemessage)));

		screen.findViewById(R.id.playorpausebutton).performClick();
		assertEquals(R.drawable.pause, image(R.id.playorpausebutton));
		// After resuming for 1 s, the time left must have dropped, but by less than 2 s.
		run(1000);
		long gone = frozen - service.get().getTotalTimeLeft();
		assertTrue(gone > 0 && gone < 2000);
	}

	@Test
	public void soundAndVibrationSwitchesTellTheServiceAndAreKept() throws Exception {
		go();
		screen.findViewById(R.id.soundbutton).performClick();
		screen.findViewById(R.id.vibrationbutton).performClick();
		assertEquals(R.drawable.soundoff, image(R.id.soundbutton));
		assertEquals(R.drawable.vibrationoff, image(R.id.vibrationbutton));
		assertEquals(false, field("isSound"));
		assertEquals(false, field("isVibration"));
		// Destroying play must unbind it from the service.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		service.destroy();

		// A fresh main screen, service and play still show both switches off, so the choices are
		// stored and not held only by the old instances.
		go();
		assertEquals(R.drawable.soundoff, image(R.id.soundbutton));
		assertEquals(false, field("isSound"));
		assertEquals(false, field("isVibration"));
	}

	@Test
	public void settingsDialogSavesTheCountdownAndSetsTheVolume() throws Exception {
		go();
		screen.findViewById(R.id.settingbutton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checking five seconds and a volume of 4 and then OK must store the countdown in the
		// preferences and in the running service, raise a toast, set the music stream volume and
		// close the dialog.
		dialog.findViewById(R.id.fiveleft).performClick();
		((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(4);
		dialog.findViewById(R.id.ok4).performClick();
		assertEquals(5, prefs().getInt("leftSound", 0));
		assertEquals(5, field("leftSound"));
		assertEquals(screen.getString(R.string.savemessage), ShadowToast.getTextOfLatestToast());
		assertEquals(4, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(dialog.isShowing());

		screen.findViewById(R.id.settingbutton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		// Clicking five again unchecks it, which stores a countdown of 0; the -1 default proves
		// the value was written.
		dialog.findViewById(R.id.fiveleft).performClick();
		dialog.findViewById(R.id.ok4).performClick();
		assertEquals(0, prefs().getInt("leftSound", -1));
		assertEquals(0, field("leftSound"));
	}

	@Test
	public void backAsksAndOnlyYesStopsTheRun() throws Exception {
		phases(5000, 1);
		go();
		// Only the key down is sent, and the quit question must come from it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(screen.getString(R.string.quitmessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// No keeps play running with no service stop recorded; Yes finishes play and stops the
		// service.
		assertFalse(screen.isFinishing());
		assertEquals(null, shadowOf(app).getNextStoppedService());

		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(screen.isFinishing());
		assertEquals(background.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void anOngoingNotificationOpensPlayUntilTheServiceStops() {
		// The service alone, without play, posts an ongoing notification under NAPNOTI whose tap
		// opens play. Destroying the service leaves no notification.
		service = Robolectric.buildService(background.class).create();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(background.NAPNOTI);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(play.class.getName(), intent.getComponent().getClassName());
		service.destroy();
		service = null;
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void aRingingCallPausesTheRun() throws Exception {
		phases(5000, 1);
		go();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses the run, and play shows the play icon.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		run(200);
		assertTrue(service.get().getPauseState());
		assertEquals(R.drawable.play, image(R.id.playorpausebutton));

		// After the service is destroyed, a new ringing call must leave it unpaused, which shows
		// it no longer listens to the phone state.
		background ended = service.get();
		service.destroy();
		service = null;
		ended.setPause(false);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		idle();
		assertFalse(ended.getPauseState());
	}
}
