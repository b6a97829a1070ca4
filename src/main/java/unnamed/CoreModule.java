package unnamed;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.CoreService;
import com.quanorix.ems2.core.EmsApplication;
import com.quanorix.ems2.nativeapi.NetworkApi;
import com.quanorix.ems2.nativeapi.common.NativeInit;
import com.quanorix.ems2.nativeapi.common.UtilityModule;
import com.quanorix.ems2.nativeapi.crashreporting.NativeCrashHandler;
import com.quanorix.ems2.nativeapi.scanner.ScannerModule;

/**
 * Starts the core: registers the buses and services, creates the modules and takes them through
 * their start, runs the registrars and starts the core service.
 */
public class CoreModule {

	public void start() {
		// EmsApplication must already be registered with the ServiceLocator before start runs.
		Context context = ServiceLocator.get(EmsApplication.class);
		// Services are registered before any module exists, so modules can look them up from their
		// constructors and onInit.
		ServiceLocator.register(TaskWorker.class, new TaskWorker());
		CommandBus commandBus = new CommandBus();
		EventBus eventBus = new EventBus();
		ServiceLocator.register(CommandBus.class, commandBus);
		ServiceLocator.register(EventBus.class, eventBus);
		ServiceLocator.register(RdmDispatcher.class, new RdmDispatcher());
		ServiceLocator.register(ReceiverDispatcher.class, new ReceiverDispatcher());
		ServiceLocator.register(SettingsManager.class, new SettingsManager());
		// Constructing the scheduler registers its broadcast receiver with the context right away.
		ServiceLocator.register(CommandScheduler.class, new CommandScheduler(context));
		ServiceLocator.register(ComponentManager.class, new ComponentManager());
		Launcher.watchScreens((Application) context);
		// The native engine; its bridges are joined only when it loaded.
		if (NativeInit.initialize(context, context.getFilesDir().getAbsolutePath())) {
			NetworkApi.registerCommands();
			UtilityModule.load();
		}
		// Runs whether or not the native engine loaded.
		NativeCrashHandler.initialize(context);
		ScannerModule.loadModule();

		BaseModule[] modules = {
			new AnalyticsModule(),
			new AppStoreRatingModule(),
			new BatteryMonitoringModule(),
			new CharonModule(),
			new CloudMaintenanceModule(),
			new ContactsModule(),
			new CustomerCareModule(),
			new DebugModule(),
			new DeviceAdminModule(),
			new PackageMonitorModule(),
			new AntispamModule(ModuleAddress.ANTISPAM_CORE),
			new AntispamModule(ModuleAddress.ANTISPAM_UI),
		};
		// Every module joins both buses before any init, so a module may reach another from
		// onInit.
		for (BaseModule module : modules) {
			commandBus.addModule(module);
			eventBus.addHandler(module);
		}
		// Each phase runs over all modules before the next begins: every onInit, then every
		// onStart, then every onModuleStart.
		for (BaseModule module : modules) {
			module.onInit();
		}
		for (BaseModule module : modules) {
			module.onStart();
		}
		for (BaseModule module : modules) {
			module.onModuleStart();
		}
		// A failed scanner load leaves its error file behind; it is reported once the modules run.
		ModuleErrorReporter.reportScannerLoadError();
		((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

		// Registrars run only after every module has started.
		Registrar[] registrars = {
			new ActivationHandlerRegistrar(),
			new CoreHandlerRegistrar(),
			new MessageHandlerRegistrar(),
			new ProductHandlerRegistrar(),
			new ProtectionStateHandlerRegistrar(),
			new RdmCommandRegistrar(),
			new UpActivationMenuItem(),
			new TrialActivationMenuItem(),
			new WebBuyLicenseMenuItem(),
			new WebRenewLicenseMenuItem(),
			new CancelSubscriptionMenuItem(),
		};
		for (Registrar registrar : registrars) {
			registrar.register();
		}

		// The core service starts last, once everything above is in place.
		context.startService(new Intent(context, CoreService.class));
	}
}
