package unnamed;

import android.content.ContentResolver;

import com.quanorix.ems2.core.EmsApplication;

import java.util.LinkedList;
import java.util.List;

/**
 * The store behind a log client: one of the phone's own logs, read and written through its helper.
 */
public abstract class LogProvider {

	/** As many hours back as the helpers take, so the whole log is read. */
	protected static final int ALL_HOURS = Integer.MAX_VALUE;

	/** True when the entry was written. */
	public abstract boolean addEntry(HistoryItem entry);

	/** True when the entry was found and deleted. */
	public abstract boolean deleteEntry(HistoryItem entry);

	public abstract void deleteAll();

	/** Newest first. */
	public abstract LinkedList<HistoryItem> getEntries();

	/** Deletes each entry; true when every one was found and deleted. */
	public boolean deleteEntries(List<HistoryItem> entries) {
		// An empty list gives true.
		boolean deleted = true;
		for (HistoryItem entry : entries) {
			// Keeps going after a failure, so every entry is tried; one miss makes the result
			// false.
			deleted &= deleteEntry(entry);
		}
		return deleted;
	}

	public int getCount() {
		// Builds the whole entry list just to count it.
		return getEntries().size();
	}

	protected static ContentResolver getResolver() {
		return ServiceLocator.get(EmsApplication.class).getContentResolver();
	}
}
