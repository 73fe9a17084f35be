/*
 * Part of the small replacement for the kankan wheel widget, which no registry here serves.
 * Hears a tap on one of the shown items, with that item's index.
 */
package kankan.wheel.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
