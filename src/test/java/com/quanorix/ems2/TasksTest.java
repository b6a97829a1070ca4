package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import unnamed.AbstractTask;
import unnamed.BaseModule;
import unnamed.Channel;
import unnamed.Command;
import unnamed.CommandBus;
import unnamed.CommandErrorLogger;
import unnamed.DebugMonitor;
import unnamed.DebugMonitorRegistry;
import unnamed.ItemReader;
import unnamed.ItemWriter;
import unnamed.LogCategory;
import unnamed.LogFlags;
import unnamed.Logger;
import unnamed.MonitoredContentObserver;
import unnamed.PredicateTask;
import unnamed.RequestDispatcher;
import unnamed.ServiceLocator;
import unnamed.TimedTask;

/**
 * Background tasks through RequestDispatcher, the logger, debug monitors and content observers.
 */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	/**
	 * Reports "done" through setResult; the first test expects it as the -3 result.
	 */
	public static class Work extends AbstractTask {
		@Override public void doWork() {
			setResult("done");
		}
	}

	/**
	 * Category 0 drops every line logged for this class, even at error level, before it reaches
	 * the tracker.
	 */
	@LogCategory(value = 0)
	static class Silenced {
	}

	public static class MemoryMonitor extends DebugMonitor {
		@Override public String getName() {
			return "memory";
		}

		@Override public boolean isEnabled() {
			return true;
		}

		@Override public int getMaxSize() {
			return 3;
		}
	}

	/**
	 * Logs to a file capped at 10 lines. The file is trimmed so it always holds fewer than 10 and
	 * keeps the newest, and getContent gives an empty string.
	 */
	public static class FileMonitor extends MemoryMonitor {
		@Override public String getName() {
			return "file";
		}

		@Override public boolean isFileLogging() {
			return true;
		}

		@Override public int getMaxSize() {
			return 10;
		}
	}

	/** What the task's listener hears, as "code:data". */
	private static List<String> results(AbstractTask task) {
		// The list grows only when results reach the listener, which await brings about by idling
		// the main looper.
		final List<String> results = new ArrayList<String>();
		task.setResultListener(new AbstractTask.ResultListener() {
			@Override public void onResult(int code, Object data) {
				results.add(code + ":" + data);
			}
		});
		return results;
	}

	/** Runs the main looper until the worker threads have posted the given number of results. */
	private static void await(List<String> results, int count) throws InterruptedException {
		// Gives up after 500 rounds of 10 ms, about 5 s, without failing; the assert that follows
		// then shows the short list.
		for (int i = 0; i < 500 && results.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Holds messages only, without tag or level, so the asserts match substrings of it.
	 */
	private static String logText() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void taskResultReachesItsListenerOnTheMainLooper() throws Exception {
		Work task = new Work();
		List<String> results = results(task);
		RequestDispatcher.execute(task);
		await(results, 1);
		assertEquals(Arrays.asList("-3:done"), results);
	}

	@Test
	public void failingTimedTaskIsRetriedThenFailsForGood() throws Exception {
		TimedTask task = new TimedTask() {
			@Override public void doWork() {
				throw new IllegalStateException("offline");
			}
		};
		List<String> results = results(task);
		RequestDispatcher.execute(task);
		await(results, 3);
		// Each -2 is a failed attempt that will be retried, and -4 is the final failure. The data
		// is null because doWork threw before any setResult.
		assertEquals(Arrays.asList("-2:null", "-2:null", "-4:null"), results);
	}

	@Test
	public void predicateTaskHandlesEachQueuedRequest() throws Exception {
		final List<String> handled = new ArrayList<String>();
		PredicateTask<String> task = new PredicateTask<String>() {
			@Override protected boolean handle(String request) {
				handled.add(request);
				return request.equals("yes");
			}
		};
		List<String> results = results(task);
		RequestDispatcher.executeWith(task, "yes");
		RequestDispatcher.executeWith(task, "no");
		// Two requests give four results: each handle call, then a -3.
		await(results, 4);
		assertEquals(Arrays.asList("yes", "no"), handled);
		// Requests are handled in queue order. handle returning true gives code 0 and false gives
		// 1, with the request as data, each followed by -3 with null.
		assertEquals(Arrays.asList("0:yes", "-3:null", "1:no", "-3:null"), results);
	}

	@Test
	public void loggerWritesEnabledLinesAndHandsErrorsToTheTracker() {
		final List<String> tracked = new ArrayList<String>();
		// The tracker is static, so it is cleared in finally to keep it out of later tests.
		Logger.setAnalyticsTracker(new com.quanorix.ems2.common.OnAnalyticsTrackException() {
			@Override public void trackException(String message) {
				tracked.add(message);
			}
		});
		try {
			// The arguments are joined with no separator, so "written " and 1 give "written 1".
			Logger.log(LogFlags.FLAG_ERROR, TasksTest.class, "written ", 1);
			Logger.log(LogFlags.FLAG_DEBUG, TasksTest.class, "dropped by level");
			Logger.log(LogFlags.FLAG_ERROR, Silenced.class, "dropped by class");
		} finally {
			Logger.setAnalyticsTracker(null);
		}
		String log = logText();
		// Each line has two spaces, then the caller's simple class name, then the text.
		assertTrue(log.contains("  TasksTest written 1"));
		assertFalse(log.contains("dropped"));
		// Only the error line from an enabled class is tracked. The debug line is dropped by level
		// and Silenced's by category.
		assertEquals(1, tracked.size());
		assertTrue(tracked.get(0).startsWith("Java  TasksTest written 1"));
	}

	@Test
	public void logExceptionNamesTheCallingClassAndMethod() {
		Logger.logException(LogFlags.FLAG_ERROR, "handshake ", new java.io.IOException("refused"));
		// The calling method's name is followed directly by the message, with no space, then the
		// exception's toString.
		assertTrue(logText().contains("  TasksTest logExceptionNamesTheCallingClassAndMethodhandshake java.io.IOException: refused"));
	}

	@Test
	public void commandErrorIsLoggedAtTheLevelItsCodeCallsFor() {
		// Error code 20001 stays below the logged level, so nothing about command 7 is written;
		// code 5 is.
		CommandErrorLogger.logCommandError(7, new ItemReader(new ItemWriter().putInt(1000, 20001).toByteArray()));
		assertFalse(logText().contains("Command: 7"));
		CommandErrorLogger.logCommandError(8, new ItemReader(new ItemWriter().putInt(1000, 5).toByteArray()));
		assertTrue(logText().contains("  CommandErrorLogger Command: 8 returned perseus error: 5"));
	}

	@Test
	public void debugMonitorKeepsItsLastLinesInMemoryOrInItsTrimmedFile() throws Exception {
		DebugMonitorRegistry.register(MemoryMonitor.class);
		DebugMonitorRegistry.register(FileMonitor.class);
		for (int i = 0; i < 30; i++) {
			DebugMonitorRegistry.logFor(MemoryMonitor.class, "line", i);
			DebugMonitorRegistry.logFor(FileMonitor.class, "line", i);
		}
		for (DebugMonitor monitor : DebugMonitorRegistry.getInstances()) {
			if (monitor instanceof FileMonitor) {
				// A file-logging monitor writes its lines to getFilePath.
				List<String> lines = Files.readAllLines(new File(monitor.getFilePath()).toPath());
				assertTrue(lines.size() < 10);
				assertTrue(lines.get(lines.size() - 1).endsWith(" line 29"));
				assertFalse(lines.get(0).endsWith(" line 0"));
				assertEquals("", monitor.getContent());
			} else {
				String content = monitor.getContent();
				assertTrue(content.contains(" line 27\n") && content.contains(" line 29\n"));
				assertFalse(content.contains(" line 26\n"));
			}
		}
		// Registering each class once leaves exactly these two instances.
		assertEquals(2, DebugMonitorRegistry.getInstances().size());
	}

	@Test
	public void observedChangeBecomesItsCommandOnTheBus() {
		final List<Command> received = new ArrayList<Command>();
		ServiceLocator.get(CommandBus.class).addModule(new BaseModule() {
			@Override public ModuleAddress getAddress() {
				return ModuleAddress.ANTISPAM_CORE;
			}

			@Override public void handleCommand(Channel sender, Command command) {
				// the antispam's own observer sends the command too, without an argument
				if (command.getArgument() != null) {
					received.add(command);
				}
			}
		});
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri uri = Uri.parse("content://mms-sms/conversations");
		// The observer sends its code with "mms" as the argument to ANTISPAM_CORE through the main
		// looper's Handler.
		resolver.registerContentObserver(uri, true, new MonitoredContentObserver(ModuleAddress.ANTISPAM_CORE, CmdCode.SYSTEM_BROADCAST_MMS_RECIEVED, "mms", new Handler()));
		resolver.notifyChange(uri, null);
		// notifyChange only posts to the Handler; idling the looper is what delivers the command
		// to the bus.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(CmdCode.SYSTEM_BROADCAST_MMS_RECIEVED, received.get(0).getCode());
		assertEquals("mms", received.get(0).getArgument());
	}
}
