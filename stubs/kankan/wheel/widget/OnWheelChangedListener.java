/*
 * Part of the small replacement for the kankan wheel widget, which no registry here serves.
 * Hears each change of the wheel's current item.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
