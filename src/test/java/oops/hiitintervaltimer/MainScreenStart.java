/*
 * print walks the content view depth first. A horizontal LinearLayout prints one line of its
 * direct children's labels, two spaces apart; any other group is entered child by child, and any
 * other view prints alone. shown gives the label: the text of a TextView or a subclass such as
 * Button, the id name in brackets for an image, and otherwise the class and id name in angle
 * brackets.
 */
package oops.hiitintervaltimer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: creates the launcher activity as the host does and prints what its screen
 * shows, a line for each row. Named outside surefire's patterns, so only -Dtest runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenStart {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + activity.getTitle());
		print(activity.findViewById(android.R.id.content));
	}

	private static void print(View view) {
		if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				row.append(row.length() > 0 ? "  " : "").append(shown(((ViewGroup) view).getChildAt(i)));
			System.out.println(row);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else {
			System.out.println(shown(view));
		}
	}

	private static String shown(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		// A view without an id gets an empty name, since NO_ID has no resource entry.
		String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		return view instanceof ImageView ? "[" + name + "]" : "<" + view.getClass().getSimpleName() + " " + name + ">";
	}
}
