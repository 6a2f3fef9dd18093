/*
 * Shows YouTube search or channel results as a grid of thumbnail cards and plays the item the user
 * picks. When no results are held, onResume posts a YoutubeRequestEvent on the shared EventBus,
 * tagged with a fresh requestId. onEvent accepts only the YoutubeListEvent that carries that id.
 * It stores the reply's state and items and calls updateViews, which refreshes the status text,
 * the arrow buttons and the menu. The adapter built in createAdapter fills cards from the same
 * results list and fetches missing thumbnails on background threads into the shared memory cache.
 * Clicking a card calls playItem, which opens a player scene.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.controls.ViewControl;
import in.bravebex.common.controls.menus.AbstractColumnsMenuControl;
import in.bravebex.common.controls.menus.AbstractMenuAdapter;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.common.utils.HLog;
import in.bravebex.common.utils.MemoryCache;
import in.bravebex.youtube.R;
import in.bravebex.youtube.events.YoutubeListEvent;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.service.data.YoutubeConstants;
import in.bravebex.youtube.service.data.YoutubeHelpers;
import in.bravebex.youtube.service.data.YoutubeItemDescription;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SearchResultScene extends ActionsScene {
    private static final String TAG = SearchResultScene.class.getSimpleName();
    protected AbstractColumnsMenuControl<ViewControl> columnsMenu = null;
    protected AbstractMenuAdapter<ViewControl> menuAdapter = null;
    protected Bitmap previewBitmap = null;
    protected ButtonControl leftButton = null;
    protected ButtonControl rightButton = null;
    protected TextboxControl statusText = null;
    protected TextboxControl headerText = null;
    protected EventBus eventBus = EventBus.getDefault();
    /**
     * Starts at 0 and is then set from each matching reply's type. updateViews treats 1 as a
     * finished list, 2 as an error and any other value as still loading.
     */
    protected int resultState = 0;
    protected String caption = null;
    protected String query = null;
    protected String userId = null;
    /**
     * Id of the outstanding request, or -1 when there is none, so that replies to an earlier
     * request stop matching in onEvent.
     */
    protected int requestId = -1;
    /**
     * Items from the last matching reply, or null until one arrives. Both the adapter's positions
     * and playItem's index refer to entries in this list.
     */
    protected List<YoutubeItemDescription> results = null;
	/**
	 * Sent as the request's "type" value, and used by playItem to choose the view mode.
	 */
	protected int requestType = 0;
	/**
	 * When true, playItem opens a PlayerHUDScene instead of a VideoPlayerScene.
	 */
	protected boolean playerHud = false;
    protected final LayoutInflater inflater;
    /**
     * Cache shared through the resources manager and keyed by thumbnail URL. bindControl reads it
     * and the download threads write to it.
     */
    protected final MemoryCache imageCache;

    public SearchResultScene(SceneManager manager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(manager, resourcesManager, soundManager);
        inflater = LayoutInflater.from(resourcesManager.getContext());

        imageCache = resourcesManager.getMemoryCache();
    }

    @Override
	public boolean hasActionBar() {

		return true;
	}

	/**
	 * Sets the channel to list and a caption made of the name plus " videos", so "Music" becomes
	 * "Music videos". headerText exists only after initialize; before that, initialize picks up
	 * the caption itself.
	 */
	public void setChannel(String userId, String caption) {
		this.userId = userId;
        
		this.caption = caption + " videos";
		
		if (headerText != null) {
			headerText.setText(this.caption);
		}
	}

	/**
	 * Takes a new id from the shared sequence and posts request code 1 carrying that id and the
	 * type. A non-empty query wins over userId; if both are empty, the request is still posted
	 * without either key.
	 */
	protected void sendRequest() {
		requestId = YoutubeHelpers.idSequence.incrementAndGet();
		Bundle parameters = new Bundle(3);
		
		parameters.putInt("requestId", requestId);
		parameters.putInt("type", requestType);
        
		if (!TextUtils.isEmpty(query)) {
			parameters.putString("keywords", query);
		} else if (!TextUtils.isEmpty(userId)) {
			parameters.putString("uid", userId);
		}

		eventBus.post(new YoutubeRequestEvent(1, parameters));	
	}

	public void setPlayerHud(boolean playerHud) {
		this.playerHud = playerHud;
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
	
	/**
	 * index must be a valid position in results.
	 */
	public void playItem(int index) {
        
        YoutubeItemDescription video = results.get(index);

        if (playerHud) {
        	PlayerHUDScene playerScene = new PlayerHUDScene(getSceneManager(), getResourcesManager(), getSoundManager());
        	playerScene.setDescription(video);
        	openScene(playerScene);	
        } else {
	        VideoPlayerScene videoPlayerScene = new VideoPlayerScene(getSceneManager(), getResourcesManager(), getSoundManager());
	        // Stays -1 unless the item's extras carry metaTags, in which case YoutubeConstants
	        // derives the value from those tags.
	        int stereoMode = -1;
	        Bundle extras = video.getExtras();
	        
	        if (extras != null) {

	        	String[] tags = extras.getStringArray("metaTags");
	        	
	        	if (tags != null) {
	        	
	        		stereoMode = YoutubeConstants.getStereoMode(tags);
	        	}
	        }
	        
			// Type 1 uses view mode 3 when the tags gave stereo mode 3, and mode 2 otherwise. Type
			// 2 uses mode 4 when stereo mode is 4, and 1 otherwise. Any other type uses 0. For
			// example, type 2 with no metaTags leaves stereoMode at -1 and so gives view mode 1.
			switch (requestType) {
			
				case 1:
					videoPlayerScene.setViewMode(stereoMode == 3 ? 3 : 2);
					break;
				case 2:
					videoPlayerScene.setViewMode(stereoMode == 4 ? 4 : 1);
					break;
				default:
					videoPlayerScene.setViewMode(0);
					break;
			}
	        
			videoPlayerScene.setItem(video);
			openScene(videoPlayerScene);
        }
	}

	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * Works like setChannel but for a keyword search; a query set here takes precedence over
	 * userId in sendRequest.
	 */
	public void setQuery(String query) {
		this.query = query;
        
		this.caption = this.query + " videos";
		
		if (headerText != null) {
			headerText.setText(this.caption);
		}
	}
	
	@Override
	public void initialize() {

		super.initialize();
		
        setAngle((float) (Math.PI * 3 / 4));
		
		ImageControl topBarImage = new ImageControl();
		
		Bitmap bmpMenuBar = BitmapFactory.decodeResource(getResources(), R.drawable.menu_bar);

		topBarImage.setBitmap(bmpMenuBar);
		bmpMenuBar.recycle();
		topBarImage.setSize(30,.08f);
		topBarImage.setPivot(.5f, .5f);
		topBarImage.setPosition(0, -8, 0);
		topBarImage.setSortIndex(-20);
		addControl(topBarImage);

		headerText = new TextboxControl();
		headerText.setSize(30, 1.5f);
		headerText.alignCenter();
		headerText.setTextColor(0xFFFFFFFF);
		headerText.setBackgroundColor(0x0);
		headerText.setSortIndex(-10);
		headerText.setPivot(.5f, .5f);
		headerText.setPosition(0, -9f, 0);
		// Falls back to the channel_title string when neither setQuery nor setChannel ran before
		// initialize.
		headerText.setText(TextUtils.isEmpty(caption) ? getString(R.string.channel_title) : caption);
		addControl(headerText);
		
		statusText = new TextboxControl();
		// Width 0 together with auto width lets the box size itself to its text.
		statusText.setSize(0, 1);
		statusText.setAutoWidth(true);
        statusText.setPivot(.5f, .5f);
        statusText.setPosition(0, 0, 0);
        statusText.alignCenter();
        statusText.setBackgroundColor(0);
		addControl(statusText);
		
		// Placeholder shown in a card until its thumbnail is cached, and again after clearControl.
		// It is recycled in onDestroy.
		previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_icon);
        
		columnsMenu = new AbstractColumnsMenuControl<ViewControl>(getResourcesManager());
		columnsMenu.setSize(25, 18);
        columnsMenu.setPivot(0.5f, 0.5f);
		columnsMenu.setSpacing(1f);
        columnsMenu.setAdapter(createAdapter());
        addControl(columnsMenu);
        
        leftButton = new ButtonControl();

		Bitmap bmpLeftButtonNormal = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_normal);
		Bitmap bmpLeftButtonPressed = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_pressed);

        leftButton.setImages(bmpLeftButtonNormal, bmpLeftButtonPressed);

		bmpLeftButtonNormal.recycle();
		bmpLeftButtonPressed.recycle();
        
        leftButton.setPivot(0.5f, 0.5f);
        leftButton.setSize(4f, 4f);
        leftButton.setHoverScale(1f);
        leftButton.setPosition(-14,1,-1);
        // The arrows start invisible; updateViews fades them in only once results are listed.
        leftButton.setAlpha(0);
        
        leftButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(Control control) {
                // Scrolls only when the menu has reached its target offset, so focusing the arrow
                // during a scroll does not start another step until the current one ends.
                if(columnsMenu.getOffset() == columnsMenu.getTargetOffset()) {
                    columnsMenu.scrollPrevious();
                }
            }

            @Override
            public void onUnfocus(Control control) {

            }
        });
        
        addControl(leftButton);
        
        rightButton = new ButtonControl();

		Bitmap bmpRightButtonNormal = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_normal);
		Bitmap bmpRightButtonPressed = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_pressed);

        rightButton.setImages(bmpRightButtonNormal, bmpRightButtonPressed);

		bmpRightButtonNormal.recycle();
		bmpRightButtonPressed.recycle();
        
        rightButton.setAlpha(0f);
        rightButton.setSize(4f, 4f);
        rightButton.setPivot(.5f, .5f);
        rightButton.setPosition(14,1,-1);
        rightButton.setHoverScale(1f);
        
        rightButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(Control control) {
                if(columnsMenu.getOffset() == columnsMenu.getTargetOffset()) {
                    columnsMenu.scrollNext();
                }
            }

            @Override
            public void onUnfocus(Control control) {

            }
        });

        addControl(rightButton);

        try {
			// The isRegistered check stops a repeated initialize from registering twice; onDestroy
			// performs the matching unregister.
			if (!eventBus.isRegistered(this)) {
				eventBus.register(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
            HLog.error(TAG, e.toString());
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the id first means any reply that arrives during teardown fails the match in
		// onEvent.
		requestId = -1;
        
        try {
			if (previewBitmap != null && !previewBitmap.isRecycled()) {
				previewBitmap.recycle();
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
		
		try {
			if (eventBus.isRegistered(this)) {
				eventBus.unregister(this);
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}
	
	public void onEvent(final YoutubeListEvent event) {
		
		HLog.debug(TAG, "onEvent: " + event.getRequestId() + " mRequestId: " + requestId);
		
		// Replies to stale requests, or to other scenes' requests, carry different ids and are
		// ignored.
		if (event.getRequestId() == requestId) {
		
			try {
				resultState = event.getType();
				results = event.getItems();

				// View result list
				
				updateViews();
				
			} catch (Exception e) {
				e.printStackTrace();
                HLog.error(TAG, e.toString());
			}
		}
	}

	@Override
	protected ArrayList<ActionItem> createActionItems() {

		ArrayList<ActionItem> result = new ArrayList<ActionItem>();

		result.add(new ActionItem(0, R.drawable.back_normal, 
							R.drawable.back_pressed, getString(R.string.actionbar_back)));

		return result;
	}

    protected AbstractMenuAdapter<ViewControl> createAdapter() {
        // Each card inflates its own youtube_item layout. bindControl fills a card with the item
        // at a position, and clearControl resets an unused card to the placeholder and disables
        // it.
        menuAdapter = new AbstractMenuAdapter<ViewControl>() {

            public ViewControl createControl(float width, float height) {
                ViewControl result = new ViewControl(SearchResultScene.this.getResourcesManager());
                result.setAlpha(0);
                result.setPivot(0.5f, 0.5f);
                result.setViewSize(width, height);
                result.setView(inflater.inflate(R.layout.youtube_item, null));
                return result;
            }

            public void releaseControl(ViewControl control) {

            }

            @Override
            public int getCount() {
                // Because the count comes from results, the grid stays empty until a matching
                // reply arrives.
                return results == null ? 0 : results.size();
            }

            @Override
            public void bindControl(ViewControl control, final int position) {
                final YoutubeItemDescription video = results.get(position);

                TextView textView = (TextView) control.findViewById(R.id.title);
                String description = video.getTitle();
                textView.setText(Utilities.htmlToText(description));

                // The listener captures position, so a click plays whatever results holds at that
                // index when the click happens.
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void onClick(Control control) {
                        playItem(position);
                    }
                });
                // Looks the thumbnail up by URL. Items without a URL keep the placeholder and
                // start no download.
                Bitmap icon = TextUtils.isEmpty(video.getThumbnailUrl()) ? null : imageCache.get(video.getThumbnailUrl());
                if (icon != null) {
                    ImageView imageView = (ImageView) control.findViewById(R.id.icon);
                    imageView.setImageBitmap(icon);
                } else {
                    ImageView imageView = (ImageView) control.findViewById(R.id.icon);
                    imageView.setImageBitmap(previewBitmap);
                    
                    if (!TextUtils.isEmpty(video.getThumbnailUrl())) {
                        // Every bind of an uncached thumbnail starts its own thread. The thread
                        // checks the cache again first, so it skips the download if an earlier
                        // thread has already stored that URL.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (imageCache.get(video.getThumbnailUrl()) == null) {
                                    try {
                                        URL url = new URL(video.getThumbnailUrl());
                                        URLConnection connection = url.openConnection();
                                        connection.connect();
                                        try (InputStream in = connection.getInputStream()) {
                                            Bitmap bitmap = BitmapFactory.decodeStream(in);
                                            imageCache.put(video.getThumbnailUrl(), bitmap);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    // The cell is refreshed only once the thumbnail is cached, so a
                                    // failed download keeps the placeholder and is not tried again.
                                    if (imageCache.get(video.getThumbnailUrl()) != null)
                                        columnsMenu.notifyItemChanged(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
                control.invalidate();
                // Enables the card here so it accepts clicks; clearControl disables it again.
                control.setEnabled(true);
            }

            @Override
            public void clearControl(ViewControl control) {
                TextView textView = (TextView) control.findViewById(R.id.title);
                textView.setText("");
                
                ImageView imageView = (ImageView) control.findViewById(R.id.icon);
                imageView.setImageBitmap(previewBitmap);
                
                control.invalidate();
                control.setEnabled(false);
            }

            @Override
            public int getColumnsCount() {
                int count = getCount();
                if(count<=5) return 1;
                if(count<=10) return 2;
                return 3;
            }

            @Override
            public int getRowsCount() {
                return 5;
            }
        };
        return menuAdapter;
    }
	
	protected void updateViews() {

		boolean hasResults = results != null && !results.isEmpty();

        rightButton.setTargetAlpha((resultState == 1 && hasResults) ? 1: 0);
        leftButton.setTargetAlpha((resultState == 1 && hasResults) ? 1: 0);

		// State 1 sets the empty-list message, but the alpha line below shows it only when there
		// are no items. The menu is told about new data only when items exist.
		switch (resultState) {
		
			case 1:
				statusText.setText(getString(R.string.result_list_empty));
                if (hasResults){
                    columnsMenu.notifyDataChanged();
                }
				break;
			case 2:
				statusText.setText(getString(R.string.error));
				break;
			default:
				statusText.setText(getString(R.string.loading));
				break;
		}
		
		// The status text shows while loading, on error or for an empty list, and hides once
		// results are on screen.
		statusText.setAlpha((resultState != 1 || results == null || results.isEmpty()) ? 1 : 0);
	}
    
	@Override
	public void onResume() {

		super.onResume();
		
        setAlpha(0);
        fadeTo(1);

		// Requests only when nothing is held, so returning to this scene keeps the existing list
		// instead of fetching it again.
		if (results == null || results.isEmpty()) {
			sendRequest();
		}

		updateViews();
	}

	@Override
	public void onPause() {

		// Drops the outstanding id so a reply that arrives while paused is ignored; onResume sends
		// a new request if the list is still empty.
		requestId = -1;

		super.onPause();
	}
}
