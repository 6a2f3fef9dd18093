/*
 * Search entry screen built around a KeyboardControl. Text entered on the keyboard arrives in
 * onTextEntered, which logs the query and opens a SearchResultScene set up with this scene's
 * request type and player choice. Speech results reach the keyboard through the EventBus only
 * between onResume and onPause, while the scene is registered, and only while it is active.
 * initialize and onDestroy post the screen-created and screen-destroyed speech commands at the
 * start and end of the scene's life.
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
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;

import java.util.ArrayList;

public class SearchScene extends ActionsScene implements KeyboardControl.OnKeyboardListener {
	protected KeyboardControl keyboard = null;
	protected boolean showHome = true;
	/**
	 * Set on the first isTutorialShown call so that the stored flag is read only once.
	 */
	protected boolean tutorialShown = false;
	/**
	 * Passed to each result scene; when true, playback there opens the HUD player.
	 */
	protected boolean usePlayerHud = false;
	protected int requestType = 0;
    protected EventBus eventBus = EventBus.getDefault();
    
    public SearchScene(SceneManager manager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(manager, resourcesManager, soundManager);
	}

	@Override
	public boolean hasActionBar() {
		return true;
	}

	@Override
	public Scene createTutorialScene() {
		
		Youtube3DTutorialScene tutorialScene = new Youtube3DTutorialScene(getSceneManager(), getResourcesManager(), getSoundManager());
		
		tutorialScene.setTutorialTag("tutorial_search_youtube");

		return tutorialScene;
	}

	@Override
	public boolean isTutorialShown() {
	
		// The first call returns the stored tutorial_search_youtube flag, or false if it is unset;
		// every later call returns true.
		if (!tutorialShown) {
			tutorialShown = true;

			return getResourcesManager().getBoolean("tutorial_search_youtube", false);
		}
		
		return true;
	}
	
	public void setShowHome(boolean showHome) {
		this.showHome = showHome;
	}
	
	@Override
	public void onActionSelected(int actionId) {

		super.onActionSelected(actionId);
		
		switch (actionId) {
		
			case 0:
				dismiss();
				break; 
				
			case 1:
				showTutorial();
				break;
				
			default:
				break;
		}
	}
	
	@Override
	public void onTextEntered(String text) {
		// Null or empty text is ignored and no scene opens.
		if (!TextUtils.isEmpty(text)) {
			SearchResultScene resultScene = new SearchResultScene(getSceneManager(), getResourcesManager(), getSoundManager());
			resultScene.setRequestType(requestType);
			resultScene.setQuery(text);
			resultScene.setPlayerHud(usePlayerHud);
			Bundle bundle = new Bundle();
            bundle.putString("Query", text);
            // Logs the query under the Search_2D action before the results open.
            getSceneManager().getActionTracker().trackAction("Search_2D", bundle);
			openScene(resultScene);
		}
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

		// The skybox is set while the scene is resumed and cleared in onPause.
		getSceneManager().setSkybox(getResourcesManager().getSkybox());
		
		try {
			// Registering here, with the unregister in onPause, limits onEvent to the time the
			// scene is resumed.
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
		
		if (isActive() && keyboard != null) {
		
			keyboard.onEvent(event);
		}
	}

	@Override
	protected ArrayList<ActionItem> createActionItems() {

		ArrayList<ActionItem> result = new ArrayList<ActionItem>();

		// The home action (id 0, handled as dismiss) appears only when showHome is true; the
		// tutorial action is id 1.
		if (showHome) {	
			result.add(new ActionItem(0, R.drawable.home_normal, 
									R.drawable.home_pressed, getString(R.string.actionbar_home)));
		}
		
		result.add(new ActionItem(1, R.drawable.tutorial_icon_normal, 
								R.drawable.tutorial_icon_pressed, getString(R.string.actionbar_tutorial)));

		return result;
	}
}
