package com.quanorix.ems2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AbstractTask;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocator;
import unnamed.TaskWorker;

/** Runs a task through the app's RequestDispatcher and waits until its worker says it is done. */
final class TestTasks {

	/**
	 * Runs with no listener; the results are used only to know when to stop waiting.
	 */
	static void run(AbstractTask task, Object input) {
		run(task, input, null);
	}

	/** Runs the task as run does, handing each result it reports to the listener too. */
	static void run(AbstractTask task, Object input, final AbstractTask.ResultListener listener) {
		final AtomicBoolean done = new AtomicBoolean();
		task.setResultListener(new AbstractTask.ResultListener() {
			@Override public void onResult(int code, Object data) {
				if (listener != null) {
					listener.onResult(code, data);
				}
				// -3 or -4 ends the wait. compareAndSet never turns an ended wait back to false.
				done.compareAndSet(false, code == -3 || code == -4);
			}
		});
		RequestDispatcher.executeWith(task, input);
		// Waits at most about 5 s and returns without failing if no final code came.
		for (int i = 0; i < 500 && !done.get(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the task worker holds no task and nothing is left to run. */
	static void settle() {
		// After about 5 s it returns without failing, even if tasks remain.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ServiceLocator.get(TaskWorker.class).getTaskCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
