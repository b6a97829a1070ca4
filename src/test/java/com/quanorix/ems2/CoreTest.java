package com.quanorix.ems2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Process;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.CoreService;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.core.broadcast.AdminReceiver;
import com.quanorix.ems2.core.rdm.RdmCmdCode;
import com.quanorix.ems2.core.rdm.RdmDomain;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.CoreModule;
import unnamed.Event;
import unnamed.EventBus;
import unnamed.RdmClient;
import unnamed.RecoveryController;
import unnamed.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/**
	 * Robolectric creates a fresh application for each test, so every test starts with the main
	 * process's start-up already done.
	 */
	private final EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();

	private static String statistics() {
		return ServiceLocator.get(CommandBus.class).getStatistics();
	}

	/**
	 * The process list holds only this process under the given name, and onCreate runs again, so
	 * the app starts what that process would start.
	 */
	private void restartAs(String processName) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, Process.myPid(), null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		app.onCreate();
	}

	@Test
	public void mainProcessStartsTheCoreAndItsModulesAnswer() {
		// In the main process, onCreate's first recorded start request is for CoreService.
		assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		int modules = 0;
		for (ModuleAddress address : ModuleAddress.values()) {
			if (address != ModuleAddress.ALL && CommandDispatcher.isModuleActive(address)) {
				modules++;
				// Each active module is switched off and on again, so all of them are still active
				// when the test ends.
				CommandDispatcher.setModuleActive(address, false);
				assertFalse(address.name(), CommandDispatcher.isModuleActive(address));
				CommandDispatcher.setModuleActive(address, true);
				assertTrue(CommandDispatcher.isModuleActive(address));
			}
		}
		// Without at least one active module, the loop would check nothing.
		assertTrue(modules > 0);
	}

	@Test
	public void otherProcessesDoNotStartTheCore() {
		CommandBus bus = ServiceLocator.get(CommandBus.class);
		CoreModule core = ServiceLocator.get(CoreModule.class);
		// Under the recovery process name, the core module is replaced, the command bus is kept
		// and a recovery controller is added.
		restartAs("com.quanorix.ems2.recoveryActivity");
		assertNotSame(core, ServiceLocator.get(CoreModule.class));
		assertSame(bus, ServiceLocator.get(CommandBus.class));
		assertNotNull(ServiceLocator.get(RecoveryController.class));

		core = ServiceLocator.get(CoreModule.class);
		// Under the package monitor name, the core module stays the same instance and a
		// configuration change does not reload the language.
		restartAs("com.quanorix.ems2.packageMonitorReceiver");
		assertSame(core, ServiceLocator.get(CoreModule.class));
		app.onConfigurationChanged(new Configuration());
		assertFalse(statistics().contains("LOCALIZATION_RELOAD_LANGUAGE"));
	}

	@Test
	public void configurationChangeReloadsTheLanguage() {
		app.onConfigurationChanged(new Configuration());
		// One configuration change gives exactly one reload, counted from zero in this test's
		// fresh application.
		assertTrue(statistics().contains("LOCALIZATION_RELOAD_LANGUAGE: 1"));
	}

	@Test
	public void coreServiceForegroundRestartAndTaskRemoval() {
		// A request carrying notification id 300 puts the service in the foreground under that id.
		Intent request = new Intent(app, CoreService.class).putExtra("PERMANENT_NOTIFICATION_ID", 300)
				.putExtra("PERMANENT_NOTIFICATION", new Notification());
		CoreService service = Robolectric.buildService(CoreService.class, request).create().startCommand(0, 1).get();
		assertEquals(300, shadowOf(service).getLastForegroundNotificationId());

		// The same request with id 255 stops the foreground state and is not counted as a system
		// restart.
		service.onStartCommand(new Intent(request).putExtra("PERMANENT_NOTIFICATION_ID", 255), 0, 2);
		assertTrue(shadowOf(service).isForegroundStopped());
		assertFalse(service.isRestartedBySystem());
		// A null intent is what the system passes when it restarts a sticky service, so this call
		// is counted as a restart.
		service.onStartCommand(null, 0, 3);
		assertTrue(service.isRestartedBySystem());

		// Removing the task schedules a wake-up alarm on elapsed-realtime time.
		service.onTaskRemoved(null);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, shadowOf(alarms).getNextScheduledAlarm().type);
	}

	@Test
	public void receiversTurnBroadcastsIntoCommands() {
		// The extras name the module and the command that this result becomes.
		app.sendBroadcast(new Intent("com.quanorix.ems2.action.SMS_SENT_RESULT")
				.putExtra("EXTERNAL_INTENT_RESULT_COMMAND_CATEGORY", ModuleAddress.CONTACTS.name())
				.putExtra("EXTERNAL_INTENT_RESULT_COMMAND_CODE", CmdCode.CONTACTS_GET_CONTACT.name()));
		AdminReceiver admin = new AdminReceiver();
		admin.onEnabled(app, new Intent());
		admin.onDisabled(app, new Intent());
		admin.onPasswordFailed(app, new Intent());
		// Broadcasts are delivered on the main looper, so it is idled before the counts are read.
		shadowOf(Looper.getMainLooper()).idle();
		String statistics = statistics();
		for (CmdCode code : new CmdCode[]{CmdCode.CONTACTS_GET_CONTACT, CmdCode.DEVICEADMIN_ADDED, CmdCode.DEVICEADMIN_REMOVED,
				CmdCode.DEVICEADMIN_PASSWORD_FAILED}) {
			assertTrue(code.name(), statistics.contains(code.name() + ": 1"));
		}
	}

	@Test
	public void eventsAndRdmCommandsReachTheRegisteredHandlers() {
		// The one event reaches each of the six handlers once.
		CommandDispatcher.postEvent(Event.DISPLAY_PASSWORD_FAILED);
		String statistics = ServiceLocator.get(EventBus.class).getStatistics();
		for (String handler : new String[]{"ActivationHandler", "CoreEventHandler", "MessageCenter", "ProductHandler",
				"ProtectionStateHandler", "AntitheftHandler"}) {
			assertTrue(handler, statistics.contains(handler + ": 1"));
		}
		RdmClient client = new RdmClient() {
			@Override public ModuleAddress getAddress() {
				return ModuleAddress.ANTITHEFT_CORE;
			}
		};
		// Both snapshot codes count on the camera snapshot handler, giving 2. The antitheft
		// handler is expected at 2, counting the event above.
		CommandDispatcher.sendRdmCommand(client, RdmDomain.values()[0], RdmCmdCode.CAMERA_SNAPSHOT);
		CommandDispatcher.sendRdmCommandWithData(client, RdmDomain.values()[0], RdmCmdCode.AT_SNAPSHOT, "x");
		CommandDispatcher.sendRdmCommand(client, RdmDomain.values()[0], RdmCmdCode.DEVICE_WIPE);
		statistics = ServiceLocator.get(EventBus.class).getStatistics();
		assertTrue(statistics.contains("CameraSnapshotHandler: 2"));
		assertTrue(statistics.contains("AntitheftHandler: 2"));
	}
}
