package com.bradalor.android.offline.download.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The offline download service, bound by CYJDownloadAgent. It lives in the app's process and hands
 * out the InternalCore through its binder.
 * <p>
 * The core is kept for the process, so a service destroyed and bound again (after
 * CYJDownloadAgent.releasebindService) finds the same queue and any download still running.
 */
public class BradaLorInternalAssistService extends Service {

	private static InternalCore sInternalCore;

	private MyInternalBinder binder = new MyInternalBinder();

	public class MyInternalBinder extends Binder {

		public InternalCore getInternalCore() {
			return getCore();
		}
	}

	private static synchronized InternalCore getCore() {
		if (sInternalCore == null) {
			sInternalCore = new InternalCore();
		}
		return sInternalCore;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
