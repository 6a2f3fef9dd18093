/*
 * Search entry screen for 360 results. Entered text opens a SearchResultScene360 through showScene
 * with this scene's request type, and the query is logged as Search_360. The speech commands are
 * posted in initialize and onDestroy. The skybox and EventBus registration are held from onResume
 * to onPause. Speech results are forwarded to the keyboard only while the scene is active.
 */
package in.bravebex.youtube.scenes;

import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;

import java.util.ArrayList;

public class SearchScene360 extends ActionsScene implements KeyboardControl.OnKeyboardListener {
	protected KeyboardControl keyboard = null;
	protected boolean showHome = true;
	/**
	 * Passed on through setRequestType, where the result scene's playItem uses it to choose the
	 * view mode; the 360 request itself always sends type 2.
	 */
	protected int requestType = 2;
    protected EventBus eventBus = EventBus.getDefault();
    
    public SearchScene360(SceneManager manager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(manager, resourcesManager, soundManager);
	}

	@Override
	public boolean hasActionBar() {
		return true;
	}
	
	@Override
	public void onActionSelected(int actionId) {

		super.onActionSelected(actionId);
		
		switch (actionId) {
		
			case 0:
				dismiss();
				break; 
				
			default:
				break;
		}
	}
	
	@Override
	public void onTextEntered(String text) {
		// Null or empty text opens nothing.
		if (!TextUtils.isEmpty(text)) {
			SearchResultScene360 resultScene360 = new SearchResultScene360(getSceneManager(), getResourcesManager(), getSoundManager());
			resultScene360.setRequestType(requestType);
			resultScene360.setQuery(text);
			Bundle bundle = new Bundle();
            bundle.putString("Query", text);
            getSceneManager().getActionTracker().trackAction("Search_360", bundle);
			getSceneManager().showScene(resultScene360);
		}
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	@Override
	public void initialize() {

		super.initialize();
		setAngle((float) Math.PI / 2);
		
		eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.SCREEN_CREATED));
		
		// Injecting keyboar
		keyboard = new KeyboardControl(getResourcesManager());
		keyboard.setSize(100, 100);
		keyboard.setPosition(0,1,0);
		keyboard.setListener(this);
        keyboard.setInputKey("search_key");

        addControl(keyboard);
	}
	
	@Override
	public void onDestroy() {
		eventBus.post(new SpeechCommandEvent(SpeechCommandEvent.SCREEN_DESTROYED));
        
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		getSceneManager().setSkybox(getResourcesManager().getSkybox());
		
		try {
			// Registered here and unregistered in onPause, so onEvent runs only while the scene is
			// resumed.
			eventBus.register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        setAlpha(0);
        fadeTo(1);
	}
	
	@Override
	public void onPause() {
        getSceneManager().setSkybox(null);
		
		try {
			eventBus.unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onPause();
	}
	
	public void onEvent(final SpeechResultEvent event) {
		
		// Skips forwarding when the scene is inactive or initialize has not yet created the
		// keyboard.
		if (isActive() && keyboard != null) {
		
			keyboard.onEvent(event);
		}
	}

	@Override
	protected ArrayList<ActionItem> createActionItems() {

		ArrayList<ActionItem> result = new ArrayList<ActionItem>();

		// The back action uses id 0, which onActionSelected handles as dismiss; with showHome
		// false, the bar has no actions.
		if (showHome) {	
			result.add(new ActionItem(0, R.drawable.back_normal, 
									R.drawable.back_pressed, getString(R.string.actionbar_back)));
		}

		return result;
	}
}
