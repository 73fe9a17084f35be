/*
 * Small replacement for the kankan wheel widget, which no registry here serves, written from its
 * callers. It shows the current item between its two neighbours. A vertical drag turns it one item
 * for each item height; a tap on a shown item tells the clicking listeners that item's index.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 3;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight;
	private NumericWheelAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private boolean scrolling;
	private float lastY, dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(24 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * This stub takes only a NumericWheelAdapter, where the kankan wheel accepts any
	 * WheelViewAdapter.
	 */
	public void setViewAdapter(NumericWheelAdapter adapter) {
		viewAdapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		moveTo(index);
	}

	/** With animated, the move is heard as a scroll: started, changed, finished. */
	public void setCurrentItem(int index, boolean animated) {
		// In this stub an animated move happens at once, with the scroll listeners told before and
		// after within this call, unlike the kankan wheel, which animates the scroll over time.
		if (!animated) {
			moveTo(index);
			return;
		}
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
		moveTo(index);
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingFinished(this);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** The index that shows at index, wrapped on a cyclic wheel, or -1 past an end. */
	private int itemAt(int index) {
		int count = viewAdapter.getItemsCount();
		if (cyclic)
			return ((index % count) + count) % count;
		return index >= 0 && index < count ? index : -1;
	}

	private void moveTo(int index) {
		int count = viewAdapter.getItemsCount();
		// Here a non-cyclic index past an end is clamped to the nearest item, while the kankan
		// wheel ignores such an index and keeps its current item.
		int item = cyclic ? itemAt(index) : Math.max(0, Math.min(count - 1, index));
		if (item == currentItem)
			return;
		int old = currentItem;
		currentItem = item;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
		invalidate();
	}

	private int rowHeight() {
		return getHeight() > 0 ? getHeight() / VISIBLE_ITEMS : itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * VISIBLE_ITEMS, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null)
			return;
		int row = rowHeight();
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			int item = itemAt(currentItem + i - 1);
			if (item < 0)
				continue;
			paint.setColor(i == 1 ? Color.WHITE : Color.GRAY);
			float baseline = row * i + (row - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(viewAdapter.getItemText(item), getWidth() / 2f, baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int row = rowHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			scrolling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the following items into the middle.
			dragged += lastY - event.getY();
			lastY = event.getY();
			while (Math.abs(dragged) >= row) {
				if (!scrolling) {
					scrolling = true;
					for (OnWheelScrollListener listener : scrollingListeners)
						listener.onScrollingStarted(this);
				}
				int step = dragged > 0 ? 1 : -1;
				dragged -= step * row;
				moveTo(currentItem + step);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingFinished(this);
			} else {
				int shown = Math.min(VISIBLE_ITEMS - 1, Math.max(0, (int) (event.getY() / row)));
				int item = itemAt(currentItem + shown - 1);
				if (item >= 0)
					for (OnWheelClickedListener listener : clickingListeners)
						listener.onItemClicked(this, item);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
