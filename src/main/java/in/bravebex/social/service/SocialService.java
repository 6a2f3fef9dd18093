package in.bravebex.social.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import in.bravebex.common.utils.HLog;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.events.SocialAuthRequestEvent;
import in.bravebex.social.events.SocialRequestEvent;

/**
 * Answers the app's social requests from the EventBus, as YoutubeService does for YouTube.
 */
public class SocialService extends Service {
    private static final String TAG = SocialService.class.getSimpleName();

    private final EventBus eventBus = EventBus.getDefault();
    private ServiceSocialManager manager = null;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HLog.debug(TAG, "onCreate");
        SocialConstants.configure(this);
        manager = new ServiceSocialManager(this);
        eventBus.register(this);
        // The user is signed in from the start (the scenes read the sticky SocialAuthEvent).
        manager.signIn();
    }

    @Override
    public void onDestroy() {
        HLog.debug(TAG, "onDestroy");
        eventBus.unregister(this);
        manager.dismiss();
        manager = null;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    public void onEvent(SocialRequestEvent event) {
        if (manager == null) {
            return;
        }
        switch (event.getEventType()) {
            case 3:
                manager.loadSummary(event.getExtras());
                break;
            case 4:
                manager.react(event.getExtras(), true);
                break;
            case 5:
                manager.react(event.getExtras(), false);
                break;
            case 10:
                manager.loadTimeline(event.getExtras());
                break;
            case 11:
                manager.loadComments(event.getExtras());
                break;
            case 12:
                manager.sendResource(event.getExtras());
                break;
        }
    }

    public void onEvent(SocialAuthRequestEvent event) {
        if (manager != null) {
            manager.signIn();
        }
    }
}
