/*
 * A service that clients cannot bind to; it holds one ServiceYoutubeManager and forwards request
 * events from the default EventBus to it by type number. onCreate configures the constants, builds
 * the manager and then registers, and onDestroy unregisters and dismisses it.
 */
package in.bravebex.youtube.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import in.bravebex.common.utils.HLog;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.service.data.YoutubeConstants;

public class YoutubeService extends Service {
	private static final String TAG = YoutubeService.class.getSimpleName();

	private final EventBus eventBus = EventBus.getDefault();
	/**
	 * null before onCreate and after onDestroy; onEvent checks for this.
	 */
	private ServiceYoutubeManager manager = null;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		HLog.debug(TAG, "onCreate");
		YoutubeConstants.configure(this);
		SocialConstants.configure(this);
		manager = new ServiceYoutubeManager();
		try {
			// Sticky registration delivers the most recent request event posted before this
			// service was created, so a request sent while the service was starting is not lost.
			// It comes after the manager exists, which handles that request.
			eventBus.registerSticky(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		HLog.debug(TAG, "onDestroy");
		try {
			// Unregistering before dismiss stops new request events from reaching a manager whose
			// pool is shutting down.
			eventBus.unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.dismiss();
		manager = null;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		HLog.debug(TAG, "onStartCommand");
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public void onEvent(YoutubeRequestEvent event) {
		if(manager == null) {
			return;
		}
		// Type 2 and any unknown type are ignored without any reply event.
		switch (event.type) {
			case 0: {
				manager.loadUserList(event.extras);
				break;
			}
			case 1: {
				manager.searchList(event.extras);
				break;
			}
			case 3: {
				manager.loadVideos(event.extras);
				break;
			}
			case 4: {
				manager.loadStreams(event.extras);
				break;
			}
			case 5: {
				manager.loadResources(event.extras);
				break;
			}
			case 6: {
				manager.searchByType(event.extras);
				break;
			}
		}
    }
}
