/*
 * Robolectric tests for the main timer screen and the load screen it opens. setUp has already
 * taken the main activity through create to resume, and each test clicks its views by id. The
 * tests idle the main looper so posted work and dialogs show, then check view texts, toasts,
 * recorded intents and the "SaveSate" preferences. The helpers chain: click returns the newest
 * dialog, save fills and confirms the save dialog, and openLoad builds the load screen from the
 * intent the main screen recorded. Both screens run in one application, so presets saved on one
 * are read on the other.
 */
package oops.hiitintervaltimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Kept so tests can pause and resume the main screen, which they do whenever its shown values
	 * must catch up with preferences written elsewhere.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click lets any work the click posted run before the newest dialog is read.
	 * The result is whatever dialog was shown last, so it is the clicked one only if the click
	 * opened a dialog.
	 */
	private Dialog click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private SharedPreferences prefs() {
		// The file name must match the app's own spelling letter for letter, or the tests read an
		// empty file; mode 0 is MODE_PRIVATE.
		return activity.getSharedPreferences("SaveSate", 0);
	}

	private static void touch(WheelView wheel, int action, float y) {
		// A single-pointer event at x 10 with down time 0; recycle hands it back to the platform
		// pool once the wheel has handled it.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
		wheel.dispatchTouchEvent(event);
		event.recycle();
	}

	private void save(String title) {
		Dialog dialog = click(R.id.save);
		((EditText) dialog.findViewById(R.id.editText1)).setText(title);
		dialog.findViewById(R.id.ok3).performClick();
	}

	private load openLoad() {
		// Robolectric records the intent the load button starts instead of launching it, so the
		// load screen is built here from that same intent.
		activity.findViewById(R.id.load).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(load.class, intent).setup().get();
	}

	private void answer(int button) {
		// Takes a DialogInterface.BUTTON_* constant and clicks that button on the newest alert
		// dialog, then idles so work its handler posts runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenShowsTheDefaults() {
		// The total is prep + rounds × (work + rest) + cooldown: 10 + 2 × (30 + 10) + 0 = 90 s,
		// shown as 00:01:30.
		assertEquals("00:10", text(R.id.prepval));
		assertEquals("00:30", text(R.id.workval));
		assertEquals("00:10", text(R.id.restval));
		assertEquals("2", text(R.id.roundval));
		assertEquals("00:00", text(R.id.coolval));
		assertEquals("00:01:30", text(R.id.totalval));
	}

	@Test
	public void dragAndTapOnTheWheelsSetAndStoreTheTime() {
		Dialog dialog = click(R.id.prepmodify);
		WheelView mins = (WheelView) dialog.findViewById(R.id.mins);
		WheelView secs = (WheelView) dialog.findViewById(R.id.secs);
		assertEquals(0, mins.getCurrentItem());
		assertEquals(10, secs.getCurrentItem());
		// The wheel measures exactly three rows, so a third of its height is one item.
		int row = secs.getHeight() / 3;
		// Dragging from 2.5 rows to 0.4 rows moves up by 2.1 rows, so the wheel steps twice and
		// the seconds go from 10 to 12.
		touch(secs, MotionEvent.ACTION_DOWN, row * 2.5f);
		touch(secs, MotionEvent.ACTION_MOVE, row * 0.4f);
		touch(secs, MotionEvent.ACTION_UP, row * 0.4f);
		// A down and an up with no move is a tap. At 2.5 rows it lands on the lower shown item,
		// index 0 + 1 = 1, and the test expects the dialog to move the minutes wheel there.
		touch(mins, MotionEvent.ACTION_DOWN, row * 2.5f);
		touch(mins, MotionEvent.ACTION_UP, row * 2.5f);
		dialog.findViewById(R.id.ok).performClick();

		// 1 min 12 s is 72000 ms, and the total becomes 72 + 2 × 40 + 0 = 152 s, shown as
		// 00:02:32.
		assertEquals(72000, prefs().getLong("curprep", 0));
		assertEquals("01:12", text(R.id.prepval));
		assertEquals("00:02:32", text(R.id.totalval));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void underOneSecondIsRefusedButForCooldownAndCancelKeepsTheValue() {
		Dialog dialog = click(R.id.workmodify);
		((WheelView) dialog.findViewById(R.id.secs)).setCurrentItem(0, true);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(activity.getString(R.string.morethan1sec), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertFalse(prefs().contains("curwork"));
		dialog.findViewById(R.id.cancel).performClick();
		assertEquals("00:30", text(R.id.workval));

		dialog = click(R.id.coolmodify);
		dialog.findViewById(R.id.ok).performClick();
		// The count is still 1 from the work refusal, so a zero cooldown raised no toast; the -1
		// default shows that a 0 was really stored.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, prefs().getLong("curcooldown", -1));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void roundWheelStoresTheCountAndRefusesZero() {
		Dialog dialog = click(R.id.roundmodify);
		WheelView wheel = (WheelView) dialog.findViewById(R.id.roundwheel);
		// The round wheel index equals the round count, so index 2 is the default 2 rounds and
		// index 0 is zero rounds.
		assertEquals(2, wheel.getCurrentItem());
		wheel.setCurrentItem(0, true);
		dialog.findViewById(R.id.ok2).performClick();
		assertEquals(activity.getString(R.string.morethan1), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		wheel.setCurrentItem(4, true);
		dialog.findViewById(R.id.ok2).performClick();
		assertEquals(4, prefs().getInt("curround", 0));
		assertEquals("4", text(R.id.roundval));
		// 10 + 4 × 40 + 0 = 170 s, shown as 00:02:50.
		assertEquals("00:02:50", text(R.id.totalval));
	}

	@Test
	public void savedPresetsAreListedAndATapLoadsOne() {
		// The first preset holds 2 rounds and the second 4, so loading the first shows a change
		// back. The second title's comma and quotes must come back unchanged.
		save("Tabata");
		((WheelView) click(R.id.roundmodify).findViewById(R.id.roundwheel)).setCurrentItem(4, true);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok2).performClick();
		save("Leg day, \"heavy\"");
		assertEquals(2, prefs().getInt("currentDBCount", 0));

		load screen = openLoad();
		// Idling lets the list lay out its rows, since getChildCount counts only views that have
		// been laid out.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, list.getChildCount());
		assertEquals("Tabata", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("Leg day, \"heavy\"", ((TextView) list.getChildAt(1)).getText().toString());
		for (int i = 0; i < 2; i++)
			assertTrue(list.getChildAt(i).getHeight() > 0);
		assertTrue(list.getTop() < screen.findViewById(R.id.adView2).getTop());
		// The tap finishes the load screen; pausing and resuming the main screen then makes it
		// show the first preset's 2 rounds and 00:01:30.
		shadowOf(list).performItemClick(0);
		assertTrue(screen.isFinishing());
		controller.pause().resume();
		assertEquals("2", text(R.id.roundval));
		assertEquals("00:01:30", text(R.id.totalval));
	}

	@Test
	public void anEmptyTitleOrAFullStoreSavesNothing() {
		save("");
		assertEquals(activity.getString(R.string.emptywarning), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("JSONTOTAL"));

		// Ten stored presets count as full. Pause and resume make the screen read the forced count
		// before the eleventh save.
		prefs().edit().putInt("currentDBCount", 10).commit();
		controller.pause().resume();
		save("Eleventh");
		assertEquals(activity.getString(R.string.exceed), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().contains("JSONTOTAL"));
	}

	@Test
	public void aLongPressDeletesAPresetOnlyOnYes() {
		save("Tabata");
		save("Leg day");
		load screen = openLoad();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// The listener is called directly with a null view, so it must work from the position
		// alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		assertEquals(activity.getString(R.string.deleteit),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		answer(DialogInterface.BUTTON_NEGATIVE);
		// No keeps both rows. Yes drops Tabata, moves Leg day to position 0, lowers the stored
		// count and removes the title from the preset store.
		assertEquals(2, list.getAdapter().getCount());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Leg day", list.getAdapter().getItem(0));
		assertEquals(1, prefs().getInt("currentDBCount", 0));
		assertFalse(prefs().getString("JSONTOTAL", "").contains("Tabata"));
	}

	@Test
	public void shareSendsTheTextAndTheStoreLink() {
		activity.findViewById(R.id.imageView1).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.sharesubject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith(activity.getString(R.string.sharecheckout)));
		assertTrue(text.endsWith("details?id=oops.hiitintervaltimer"));
	}

	@Test
	public void rateOpensTheMarketPageOrShowsNoLink() {
		activity.findViewById(R.id.imageView2).performClick();
		assertEquals("market://details?id=oops.hiitintervaltimer",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With checkActivities on, starting an intent that no activity can handle throws
		// ActivityNotFoundException, so the second click reaches the screen's nolink toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.findViewById(R.id.imageView2).performClick();
		assertEquals(activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void threeDotListOpensThePrivacyPolicy() {
		activity.findViewById(R.id.threedotbutton).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, list.getListView().getAdapter().getCount());
		shadowOf(list).clickOnItem(0);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("privacy-policy"));
		assertFalse(list.isShowing());
	}

	@Test
	public void backAsksAndOnlyYesCloses() {
		// The first pass answers No and the activity must still be running; the second answers Yes
		// and it must finish. Down and up are both sent, so the press counts whichever of the two
		// the screen reacts to.
		for (int button : new int[] { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE }) {
			assertFalse(activity.isFinishing());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(activity.isFinishing());
			assertEquals(activity.getString(R.string.quitmessage2),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			answer(button);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optionsMenuOpensTheMarketPages() {
		Menu menu = new RoboMenu(activity);
		// Items are looked up by ids 1 and 2, rate and more apps, and both selections must report
		// themselves handled.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertEquals(2, menu.size());
		assertEquals(activity.getString(R.string.rateapp), menu.findItem(1).getTitle());
		assertEquals(activity.getString(R.string.moreapps), menu.findItem(2).getTitle());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(1)));
		assertEquals("market://details?id=oops.hiitintervaltimer",
				shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(activity.onOptionsItemSelected(menu.findItem(2)));
		assertEquals("market://search?q=pub:SamplePublisher",
				shadowOf(activity).getNextStartedActivity().getDataString());
		shadowOf(activity.getApplication()).checkActivities(true);
		activity.onOptionsItemSelected(menu.findItem(2));
		assertEquals(activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mainAndLoadScreensHoldTheirAdViews() {
		assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
		ActivityController<load> loadScreen = Robolectric.buildActivity(load.class).setup();
		assertTrue(loadScreen.get().findViewById(R.id.adView2) instanceof AdView);
		// Taking both screens to destroy runs their teardown with the banner in place.
		loadScreen.pause().stop().destroy();
		controller.pause().stop().destroy();
	}
}
