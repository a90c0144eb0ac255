package com.bradalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bradalor.android.offline.download.core.BradaLorInternalAssistService;
import com.bradalor.stub.ApiServer;

import java.net.URI;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

/**
 * Plays the device's part for tests and the start: the API stand-in on the port that the
 * bradalor.api property names, the bound download service, and the main looper.
 */
public final class StandIn {

	private static ApiServer sServer;

	private StandIn() {
	}

	/** The running stand-in, started with the seed's data when none runs. */
	public static ApiServer server() {
		if (sServer == null) {
			sServer = ApiServer.start(URI.create(System.getProperty("bradalor.api")).getPort());
		}
		return sServer;
	}

	/** Stops the stand-in; the next server() starts it again with fresh data. */
	public static void stopServer() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}

	/** Hands BradaLorInternalAssistService's binder to whoever binds it, as the device would. */
	public static void bindDownloadService(Application app) {
		BradaLorInternalAssistService service = Robolectric.setupService(BradaLorInternalAssistService.class);
		Intent intent = new Intent(app, BradaLorInternalAssistService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BradaLorInternalAssistService.class), service.onBind(intent));
	}

	/** Runs the main looper until done is true, for at most 15 seconds. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
