/*
 * Variant of the channel list for 360 videos that keeps the parent's request, grid and thumbnail
 * handling. It changes the title, uses the 360 tutorial and opens channels in SearchResultScene360
 * with request type 2. It also adds a search action that opens SearchScene360, which moves the
 * tutorial action to id 2.
 */
package in.bravebex.youtube.scenes;

import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;
import in.bravebex.youtube.service.data.YoutubeItemDescription;

import java.util.ArrayList;

public class ChannelScene360 extends ChannelScene {
	public ChannelScene360(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	static {
		// tutorialTag is a static field of ChannelScene, so this assignment sets it for both
		// classes.
		tutorialTag = "tutorial_channel";
	}

	@Override
	public Scene createTutorialScene() {
		Youtube360TutorialScene tutorialScene = new Youtube360TutorialScene(getSceneManager(), getResourcesManager(), getSoundManager());
		tutorialScene.setTutorialTag(tutorialTag);
		return tutorialScene;
	}
	
	/**
	 * Replaces the parent's handling without calling it, because the ids differ: 0 goes home, 1
	 * opens the 360 search and 2 shows the tutorial, matching createActionItems below.
	 */
	@Override
	public void onActionSelected(int actionId) {
		switch (actionId) {
			case 0: {
				goHome();
				break;
			}
			case 1: {
				SearchScene360 scene360 = new SearchScene360(getSceneManager(), getResourcesManager(), getSoundManager());
				scene360.setRequestType(2);
				getSceneManager().showScene(scene360);
				break;
			}
			case 2: {
				showTutorial();
				break;
			}
		}
	}
	
	@Override
	public void openItem(int position) {
		YoutubeItemDescription item = items.get(position);
		SearchResultScene360 scene = new SearchResultScene360(getSceneManager(), getResourcesManager(), getSoundManager());
		scene.setChannel(item.getId(), item.getTitle());
		scene.setRequestType(2);
		// Shown through the scene manager directly, where the parent uses openScene.
		getSceneManager().showScene(scene);
	}
	
	@Override
	public void initialize() {
		super.initialize();
		titleTextbox.setText(getString(R.string.channel_360_title));
	}

	@Override
	protected ArrayList<ActionItem> createActionItems() {
		ArrayList<ActionItem> items = new ArrayList<>();
		if(showHome)
			items.add(new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.actionbar_home)));
		items.add(new ActionItem(1, R.drawable.search_normal, R.drawable.search_pressed, getString(R.string.actionbar_search)));
		items.add(new ActionItem(2, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.actionbar_tutorial)));
		return items;
	}
}
