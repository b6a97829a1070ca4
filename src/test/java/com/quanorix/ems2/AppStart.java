package com.quanorix.ems2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanorix.ems2.common.CmdCode;
import com.quanorix.ems2.common.ModuleAddress;
import com.quanorix.ems2.core.CoreService;
import com.quanorix.ems2.core.EmsApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import loopback.LoopbackServer;

import unnamed.CommandBus;
import unnamed.CommandDispatcher;
import unnamed.EventBus;
import unnamed.LauncherScreen;
import unnamed.ServiceLocator;
import unnamed.SettingKey;
import unnamed.SettingsRegistry;

/**
 * Starts the app in its host (Robolectric creates EmsApplication from the manifest), points the
 * server settings at the loopback stand-in server, starts the core service, opens the launcher,
 * prints what it shows and writes a picture of it to target/screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		EmsApplication app = (EmsApplication) RuntimeEnvironment.getApplication();
		LoopbackServer server = new LoopbackServer();
		// The server settings are set before the core service is created below, so the service
		// sees the loopback addresses from its first start.
		SettingsRegistry.set(SettingKey.supportServer, server.getAddress() + LoopbackServer.SUPPORT);
		SettingsRegistry.set(SettingKey.activationServer, server.getAddress() + LoopbackServer.ACTIVATION);
		SettingsRegistry.set(SettingKey.reportServer, server.getAddress() + "/report");
		SettingsRegistry.set(SettingKey.versionServer, server.getAddress() + "/version");
		SettingsRegistry.set(SettingKey.updateServer, server.getAddress() + "/update");
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Vendor's servers: the loopback stand-in at " + server.getAddress());
		// The application's onCreate asked for the core service, but Robolectric only records that
		// request, so the service is created here from the recorded intent.
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(CoreService.class, service).create().startCommand(0, 1);
		System.out.println("Started service: " + service.getComponent().getClassName());
		StringBuilder modules = new StringBuilder();
		// ALL is skipped so that only single module addresses are asked. A module is listed when
		// its status reply carries a non-null result.
		for (ModuleAddress address : ModuleAddress.values()) {
			if (address != ModuleAddress.ALL
					&& CommandDispatcher.sendCommand(address, CmdCode.COMMON_GET_MODULE_STATUS).getResult() != null) {
				modules.append(' ').append(address);
			}
		}
		System.out.println("Modules answering their status:" + modules);
		System.out.println(ServiceLocator.get(EventBus.class).getStatistics());
		System.out.println(ServiceLocator.get(CommandBus.class).getStatistics());

		LauncherScreen launcher = Robolectric.buildActivity(LauncherScreen.class).setup().get();
		// Runs the tasks that setup posted to the main looper, so the texts and the picture show
		// the settled screen.
		shadowOf(Looper.getMainLooper()).idle();
		View screen = launcher.getWindow().getDecorView();
		System.out.println("Screen: " + launcher.getTitle());
		printTexts(screen);
		// The size comes from the decor view after layout. A zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The target directory must already exist. The Maven build creates it.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/screen.png");
		server.stop();
	}

	private static void printTexts(View view) {
		// Hidden or empty texts print nothing, and a hidden group's texts fail isShown, so nothing
		// under it prints.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
