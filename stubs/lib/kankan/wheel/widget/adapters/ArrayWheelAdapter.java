// Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter (no registry serves this version): the
// items a WheelView shows (their toString), with a second array kept beside them (the app passes the items' ids).
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private T[] items;
	private T[] second;

	public ArrayWheelAdapter(Context context, T[] items, T[] second) {
		this.items = items;
		this.second = second;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	/**
	 * An index out of range gives "" here, while android-wheel's adapter returns null for it.
	 */
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount() || items[index] == null) {
			return "";
		}
		return items[index].toString();
	}
}
