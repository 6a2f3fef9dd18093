package in.bravebex.youtube.scenes;

import in.bravebex.common.framework.Scene;
import in.bravebex.youtube.R;
import in.bravebex.youtube.service.data.YoutubeItemDescription;

import java.util.ArrayList;

/**
 * Variant for 360 content with its own tutorial, an extra search action, and request type 2.
 */
public class ChannelScene360 extends ChannelScene {
	static {
		// tutorialTag is a static shared with ChannelScene, so this assignment applies to both
		// classes; it sets the same value.
		tutorialTag = "tutorial_channel";
	}

	@Override
	public Scene createTutorialScene() {
		Youtube360TutorialScene tutorialScene = new Youtube360TutorialScene(getSceneManager(), getResourcesManager(), getSceneContext());
		tutorialScene.setTutorialTag(tutorialTag);
		return tutorialScene;
	}
	
	@Override
	public void onActionSelected(int actionId) {
		// The super call also runs ChannelScene's handling, so id 0 calls goHome twice and id 1
		// also shows the tutorial.
		super.onActionSelected(actionId);
		switch (actionId) {
			case 0: {
				goHome();
				break;
			}
			case 1: {
				SearchScene360 scene360 = new SearchScene360(getSceneManager(), getResourcesManager(), getSceneContext());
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
		SearchResultScene360 scene = new SearchResultScene360(getSceneManager(), getResourcesManager(), getSceneContext());
		scene.setSearchTerms(item.getId(), item.getTitle());
		scene.setRequestType(2);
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
