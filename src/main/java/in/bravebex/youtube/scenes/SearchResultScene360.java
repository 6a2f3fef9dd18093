/*
 * Result scene for 360 content. Requests are always sent with type 2, and keyword searches use
 * request code 6 with a "query" key. The action bar adds a search action that opens
 * SearchScene360.
 */
package in.bravebex.youtube.scenes;

import android.os.Bundle;
import android.text.TextUtils;

import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.service.data.YoutubeHelpers;

import java.util.ArrayList;

public class SearchResultScene360 extends SearchResultScene {
	
	public SearchResultScene360(SceneManager manager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(manager, resourcesManager, soundManager);
	}

	@Override
	protected void sendRequest() {
		
		// Unlike the parent, this posts nothing when both query and userId are empty, and it sends
		// type 2 whatever requestType holds; requestType still steers playItem's view mode.
		requestId = YoutubeHelpers.idSequence.incrementAndGet();
		Bundle parameters = new Bundle(3);
		
		parameters.putInt("requestId", requestId);
		parameters.putInt("type", 2);
        
		if (!TextUtils.isEmpty(query)) {
			parameters.putString("query", query);
			eventBus.post(new YoutubeRequestEvent(6, parameters));	
		} else if (!TextUtils.isEmpty(userId)) {
			parameters.putString("uid", userId);
			eventBus.post(new YoutubeRequestEvent(1, parameters));	
		}
	}

	@Override
	public void onActionSelected(int actionId) {

		super.onActionSelected(actionId);
		
		switch (actionId) {
		
			case 0:
				dismiss();
				break; 
				
			// Action 1 opens a new 360 search, set to type 2, through the scene manager.
			case 1:
				SearchScene360 searchScene360 = new SearchScene360(getSceneManager(), getResourcesManager(), getSoundManager());
				searchScene360.setRequestType(2);
				getSceneManager().showScene(searchScene360);
				break;

			default:
				break;
		}
	}
	
	@Override
	protected ArrayList<ActionItem> createActionItems() {
		
		ArrayList<ActionItem> result = new ArrayList<ActionItem>();

		result.add(new ActionItem(0, R.drawable.back_normal, 
							R.drawable.back_pressed, getString(R.string.actionbar_back)));
		
		// The search action takes id 1, which onActionSelected routes to SearchScene360.
		result.add(new ActionItem(1, R.drawable.search_normal, 
							R.drawable.search_pressed, getString(R.string.actionbar_search)));
		
		return result;
	}
}
