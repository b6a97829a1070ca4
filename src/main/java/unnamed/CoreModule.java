package unnamed;

import android.content.Context;
import android.content.Intent;

import com.quanorix.ems2.core.CoreService;
import com.quanorix.ems2.core.EmsApplication;

/**
 * Starts the core: registers the buses and services, creates the modules and takes them through
 * their start, runs the registrars and starts the core service.
 */
public class CoreModule {

	public void start() {
		Context context = ServiceLocator.get(EmsApplication.class);
		CommandBus commandBus = new CommandBus();
		EventBus eventBus = new EventBus();
		ServiceLocator.register(CommandBus.class, commandBus);
		ServiceLocator.register(EventBus.class, eventBus);
		ServiceLocator.register(RdmDispatcher.class, new RdmDispatcher());
		ServiceLocator.register(ReceiverDispatcher.class, new ReceiverDispatcher());

		BaseModule[] modules = {
		};
		for (BaseModule module : modules) {
			commandBus.addModule(module);
			eventBus.addHandler(module);
		}
		for (BaseModule module : modules) {
			module.onInit();
		}
		for (BaseModule module : modules) {
			module.onStart();
		}
		for (BaseModule module : modules) {
			module.onModuleStart();
		}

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

		context.startService(new Intent(context, CoreService.class));
	}
}
