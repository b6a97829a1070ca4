package com.quanorix.ems2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.CoreService;
import com.quanorix.ems2.core.EmsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.EventBus;
import unnamed.ServiceLocator;

/**
 * Starts the app in its host (Robolectric creates EmsApplication from the manifest) and prints
 * what started. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Started service: " + (service == null ? "none" : service.getComponent().getClassName()));
		StringBuilder modules = new StringBuilder();
		for (ModuleAddress address : ModuleAddress.values()) {
			if (address != ModuleAddress.ALL && CommandDispatcher.isModuleActive(address)) {
				modules.append(' ').append(address);
			}
		}
		System.out.println("Active modules:" + modules);
		System.out.println(ServiceLocator.get(EventBus.class).getStatistics());
		System.out.println(ServiceLocator.get(CommandBus.class).getStatistics());
		System.out.println("Core service class: " + CoreService.class.getName());
	}
}
