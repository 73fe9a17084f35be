/*
 * Part of the small replacement for the kankan wheel widget, which no registry here serves.
 * Hears when a scroll of the wheel starts and when it ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
