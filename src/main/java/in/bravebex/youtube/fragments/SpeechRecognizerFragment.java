/*
 * Drives a speech recognizer purely through the default EventBus: it posts SpeechCommandEvent
 * start and stop commands, receives SpeechResultEvent and SpeechRmsEvent, and republishes results
 * as YoutubeSpeechResultEvent. The recording flag tracks whether a session runs; every change of
 * it sets resultPending, and the next onUpdate applies it to the buttons, so button alphas change
 * only in the update loop. While recording, a disabled mic image and an equalizer fed by RMS
 * levels show; otherwise a speak-again button shows, whose tap starts a new session. The fragment
 * subscribes in onCreate and unsubscribes in onDestroy after stopping any session.
 */
package in.bravebex.youtube.fragments;

import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.components.SpriteBucket;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls20.ButtonControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.events.SpeechRmsEvent;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.utils.HLog;
import in.bravebex.youtube.R;
import in.bravebex.youtube.controls.EqualizerControl;
import in.bravebex.youtube.events.YoutubeSpeechResultEvent;

public class SpeechRecognizerFragment extends FrameLayout {
    private static final String TAG = SpeechRecognizerFragment.class.getSimpleName();

    /**
     * Must be set before onCreate, which reads the equalizer and button sprites from it.
     */
    private SpriteBucket spriteBucket;
    private EventBus eventBus = EventBus.getDefault();

    private ButtonControl micButton = null;
    private ButtonControl speakAgainButton = null;
    private EqualizerControl equalizer = null;

    private boolean recording = false;
    /**
     * Marks the buttons as out of date with recording; cleared by onUpdate.
     */
    private boolean resultPending = false;
    /**
     * Last unfinished text, kept so stopListening can still publish it as a finished result.
     */
    private String recognizedText = null;
    private String listeningText;

    /**
     * Sent with each start command under "param_threshold2speechsize"; 0 unless set.
     */
    private int thresholdSize;
    private int maxLength;

    public SpeechRecognizerFragment(SceneManager pSceneManager, ResourcesManager pResourcesManager, SoundManager pSoundManager) {
        super(pSceneManager, pResourcesManager, pSoundManager);
    }

    /**
     * Needs the three controls from onCreate. The mic and speak-again buttons share position and
     * size, so alpha alone decides which one shows.
     */
    private void updateButtons() {
        if(recording) {
            speakAgainButton.setAlpha(0.0f);
            micButton.setAlpha(1.0f);
            equalizer.setAlpha(1.0f);
        }else {
            speakAgainButton.setAlpha(1.0f);
            micButton.setAlpha(0.0f);
            equalizer.setAlpha(0.0f);
        }
    }

    private ButtonControl createButton(float pX, float pY, float pZ, float pWidth, float pHeight,
                                       String pNormalTextureName, String pActiveTextureName, int type) {
        ButtonControl pButton = new ButtonControl();
        pButton.setUid(type);
        pButton.setPivot(0.5f, 0.5f);
        pButton.setPosition(pX, pY, pZ);
        pButton.setSize(pWidth, pHeight);
        if(!TextUtils.isEmpty(pNormalTextureName))
            pButton.setNormalSprite(spriteBucket.getSprite(pNormalTextureName));
        if(!TextUtils.isEmpty(pActiveTextureName))
            pButton.setFocusedSprite(spriteBucket.getSprite(pActiveTextureName));
        pButton.setOnClickListener(new OnControlClick() {
            @Override
            public void onClick(Control pTappedControl) {
                onControlClick(pTappedControl);
            }
        });
        pButton.setDisableDepth(true);
        addControl(pButton);
        return pButton;
    }

    private void onControlClick(Control pControl) {
        // Only uid 1, the speak-again button, acts; the mic image has uid -1 and is disabled.
        switch ((int) pControl.getUid()) {
            case 1:
                startListening();
                break;
        }
    }

    /**
     * STOP_LISTENING stops recognition. Any partial text that has not been finalized is published as a
     * finished result so it is not lost.
     */
    public void stopListening() {
        if(recording) {
            eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.STOP_LISTENING));
            if(!TextUtils.isEmpty(recognizedText))
                eventBus.post(new YoutubeSpeechResultEvent(true, recognizedText));
            recognizedText = null;
            recording = false;
            resultPending = true;
        }
    }

    @Override
    public void onUpdate(long pSecondsElapsed) {
        super.onUpdate(pSecondsElapsed);
        // The flag is consumed once, so several events between frames cause a single button
        // update.
        if(resultPending) {
            resultPending = false;
            updateButtons();
        }
    }

    public void setSpriteBucket(SpriteBucket spriteBucket) {
        this.spriteBucket = spriteBucket;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Halves of the size, so every control below is centred in the fragment.
        float w = getWidth() / 2;
        float h = getHeight() / 2;

        listeningText = getResourcesManager().getString(R.string.listening);

        equalizer = new EqualizerControl();
        equalizer.setPivot(0.5f, 0.5f);
        equalizer.setPosition(w, h, 0);
        equalizer.setSize(8, 8);
        equalizer.setSprites(spriteBucket.getSprite("waves_white"), spriteBucket.getSprite("waves_orange"));
        equalizer.setAlpha(0.0f);
        addControl(equalizer);

        // The mic image is disabled with uid -1, so a tap on it starts nothing; both buttons sit
        // at z -0.2.
        micButton = createButton(w, h, -0.2f, 4.0f, 4.0f, "mic_normal_img", null, -1);
        micButton.setAlpha(0.0f);
        micButton.setEnabled(false);

        speakAgainButton = createButton(w, h, -0.2f, 4.0f, 4.0f, "speak_again_normal_img", "speak_again_hover_img", 1);
        speakAgainButton.setAlpha(0.0f);

        updateButtons();

        try {
            // Checked first so a repeated onCreate does not register twice; failures are only
            // logged.
            if (!eventBus.isRegistered(this))
                eventBus.register(this);
        } catch (Exception e) {
            HLog.error(TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping before unregistering lets a kept partial text still be posted.
        stopListening();
        try {
            if (eventBus.isRegistered(this))
                eventBus.unregister(this);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    /**
     * The longest text handed on; longer results are cut. 0 leaves them whole.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    private String limit(String text) {
        // Keeps the first maxLength characters: with 10, "hello world!" becomes "hello worl"; null
        // text, or a maxLength of 0 or below, passes unchanged.
        return maxLength > 0 && text != null && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public void setThresholdSize(int thresholdSize) {
        this.thresholdSize = thresholdSize;
    }

    public void onEvent(SpeechResultEvent pSpeechResultEvent) {
        HLog.debug(TAG, "speech: " + pSpeechResultEvent.text + " finished: " + pSpeechResultEvent.finished);
        // Every result, partial or final, is forwarded at once after limit; local state follows.
        eventBus.post(new YoutubeSpeechResultEvent(pSpeechResultEvent.finished, limit(pSpeechResultEvent.text)));

        // A finished result ends recording and drops the kept text; a partial one keeps its text
        // and marks recording as running.
        recognizedText = pSpeechResultEvent.finished ? null : pSpeechResultEvent.text;
        recording = !pSpeechResultEvent.finished;
        resultPending = true;
    }

    public void startListening() {
        // Does nothing while recording or when no subscriber takes SpeechCommandEvent, so state
        // never claims a session that nobody started.
        if (!recording && eventBus.hasSubscriberForEvent(SpeechCommandEvent.class)) {
            recognizedText = null;
            Bundle bundle = new Bundle();
            bundle.putInt("param_threshold2speechsize", thresholdSize);
            // The silence parameter is fixed at 4000 for every session.
            bundle.putInt("param_thresholdsilence", 4000);
            eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.START_LISTENING, bundle));
            // The listening text goes out as an unfinished result, so subscribers show it until
            // real text arrives.
            eventBus.post(new YoutubeSpeechResultEvent(false, listeningText));
            recording = true;
            resultPending = true;
        }
    }


    public void onEvent(SpeechRmsEvent pSpeechRmsEvent) {
        HLog.debug(TAG, "RMS LEVEL: " + pSpeechRmsEvent.getLevel());
        // Levels arriving before onCreate are dropped, as the equalizer is still null.
        if(equalizer != null)
            equalizer.setLevel(pSpeechRmsEvent.getLevel());
    }
}
