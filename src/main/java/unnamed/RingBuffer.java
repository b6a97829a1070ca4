package unnamed;

/**
 * A list of fixed capacity: when full, adding drops the oldest item. Index 0 is the oldest.
 */
public class RingBuffer<T> {

	private final Object[] items;
	private int start;
	private int size;

	public RingBuffer(int capacity) {
		items = new Object[capacity];
	}

	public synchronized void add(T item) {
		// Writes after the newest item. For example, with capacity 3 holding a, b, c, adding d
		// writes slot 0 and moves start to 1, so get(0) then gives b.
		items[(start + size) % items.length] = item;
		if (size < items.length) {
			size++;
		} else {
			start = (start + 1) % items.length;
		}
	}

	public synchronized int size() {
		return size;
	}

	@SuppressWarnings("unchecked")
	public synchronized T get(int index) {
		return (T) items[(start + index) % items.length];
	}
}
