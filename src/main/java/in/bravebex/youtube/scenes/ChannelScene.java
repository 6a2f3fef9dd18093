/*
 * Shows the channels of a configured user as a grid of titled thumbnails and opens the chosen
 * channel's videos in a SearchResultScene. On resume it posts a list request over the EventBus,
 * tagged with a fresh request id, and onEvent takes only the reply whose id matches; pausing or
 * destroying the scene clears the id, so late replies are dropped. The reply's state and items
 * drive updateViews, which switches between loading, error and empty-list text and shows the arrow
 * buttons and the menu. The menu adapter reads the scene's items field directly and loads missing
 * thumbnails on background threads into the shared memory cache. Focusing an arrow button scrolls
 * the menu by one step.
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
import in.bravebex.common.framework.Scene;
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

public class ChannelScene extends ActionsScene {
	private static final String logTag = ChannelScene.class.getSimpleName();
	protected EventBus eventBus;

	/**
	 * Id of the request still awaited; -1 after pause or destroy, so no reply matches it.
	 */
	protected int requestId;
	protected String uid;
	/**
	 * Type of the last accepted reply: 1 means a list arrived, 2 means the request failed, and any
	 * other value means still loading.
	 */
	protected int resultState;

	protected boolean showHome = true;

	protected AbstractMenuAdapter<ViewControl> menuAdapter;
	protected AbstractColumnsMenuControl<ViewControl> columnsMenu;
	protected List<YoutubeItemDescription> items;
	protected Bitmap placeholderBitmap;
	protected MemoryCache imageCache;
	protected boolean tutorialShown;
	/**
	 * Static, so it is shared with subclasses; it names both the preference read in
	 * isTutorialShown and the tag given to the tutorial scene.
	 */
	protected static String tutorialTag = "tutorial_channel";
	
	protected TextboxControl titleTextbox;
	protected TextboxControl statusTextbox;
	protected LayoutInflater layoutInflater;
    protected ButtonControl nextButton;
    protected ButtonControl previousButton;

	@Override
	public boolean hasTutorial() {
		return true;
	}

	@Override
	public Scene createTutorialScene() {
		Youtube3DTutorialScene tutorialScene = new Youtube3DTutorialScene(getSceneManager(), getResourcesManager(), getSoundManager());
		tutorialScene.setTutorialTag(tutorialTag);
		return tutorialScene;
	}

	/**
	 * Only the first call reads the stored preference; later calls return true, so the tutorial is
	 * offered at most once for each scene instance.
	 */
	@Override
	public boolean isTutorialShown() {
		if(!tutorialShown) {
            tutorialShown = true;
            return getResourcesManager().getBoolean(tutorialTag, false);
        }
        return true;
	}

	/**
	 * Every call takes a new id from the shared sequence, so a reply to an older request no longer
	 * matches requestId and onEvent ignores it.
	 */
	protected void requestChannelList() {
		requestId = YoutubeHelpers.idSequence.incrementAndGet();
		Bundle requestData = new Bundle(3);
		requestData.putInt("requestId", requestId);
		requestData.putString("uid", uid);
		eventBus.post(new YoutubeRequestEvent(0, requestData));
	}

	/**
	 * Action ids match those given in createActionItems: 0 goes home and 1 shows the tutorial.
	 */
	@Override
	public void onActionSelected(int actionId) {
		super.onActionSelected(actionId);
		switch (actionId) {
			case 0: {
				goHome();
				break;
			}
			case 1: {
				showTutorial();
				break;
			}
		}
	}

	/**
	 * position indexes the current items list, which is the same list the menu adapter binds from.
	 */
	public void openItem(int position) {
		YoutubeItemDescription item = items.get(position);
		SearchResultScene scene = new SearchResultScene(getSceneManager(), getResourcesManager(), getSoundManager());
		scene.setChannel(item.getId(), item.getTitle());
		scene.setRequestType(1);
		openScene(scene);
	}

    public ChannelScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
        eventBus = EventBus.getDefault();
        imageCache = resourcesManager.getMemoryCache();
        layoutInflater = LayoutInflater.from(resourcesManager.getContext());
        // The user whose channels are listed is a setting (its default in res/values/settings.xml).
        uid = resourcesManager.getPreferences().getString(YoutubeConstants.KEY_USER_ID,
                resourcesManager.getContext().getString(in.bravebex.common.R.string.default_youtube_user_id));
    }

	@Override
	public void initialize() {
		super.initialize();
        // Converts 135 degrees to radians, about 2.356.
        setAngle(135.f/180.f* (float) Math.PI);

        ImageControl background = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_bar);
        background.setBitmap(bitmap);
        // The source bitmap is recycled right after setBitmap, so nothing here keeps a reference
        // to it.
        bitmap.recycle();
        background.setSize(30.f, 0.08f);
        background.setPivot(0.5f, 0.5f);
        background.setPosition(0.f, -8.f, 0.f);
        background.setSortIndex(-20);
        addControl(background);

		titleTextbox = new TextboxControl();
		titleTextbox.setSize(30.0f, 1.5f);
		titleTextbox.alignCenter();
		titleTextbox.setTextColor(0xFFFFFFFF);
		titleTextbox.setBackgroundColor(0);
		titleTextbox.setSortIndex(-10);
		titleTextbox.setPivot(0.5f, 0.5f);
		titleTextbox.setPosition(0.f, -9.f, 0.f);
		titleTextbox.setText(getString(R.string.channel_title));
		addControl(titleTextbox);

		statusTextbox = new TextboxControl();
		statusTextbox.setSize(0.f, 1.f);
		statusTextbox.setAutoWidth(true);
		statusTextbox.setPivot(0.5f, 0.5f);
		statusTextbox.setPosition(0.f, 0.f, 0.f);
		statusTextbox.alignCenter();
		statusTextbox.setBackgroundColor(0);
		addControl(statusTextbox);

        // Placeholder shown on each menu item until its thumbnail is in the cache; it is kept
        // until onDestroy recycles it.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.preview_icon);
        columnsMenu = new AbstractColumnsMenuControl<>(getResourcesManager());
        columnsMenu.setSize(25.f, 18.f);
        columnsMenu.setPivot(0.5f, 0.5f);
        columnsMenu.setSpacing(1.f);
        columnsMenu.setAdapter(createMenuAdapter());
        addControl(columnsMenu);

        previousButton = new ButtonControl();
        Bitmap iconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_normal);
        Bitmap iconPressed = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_left_pressed);
        previousButton.setImages(iconNormal, iconPressed);
        iconNormal.recycle();
        iconPressed.recycle();
        previousButton.setPivot(0.5f, 0.5f);
        previousButton.setSize(4.f, 4.f);
        previousButton.setHoverScale(1.f);
        previousButton.setPosition(-14.0f, 1.f, -1.f);
        // Both arrow buttons start invisible; updateViews fades them in only when a non-empty list
        // has arrived.
        previousButton.setAlpha(0.f);
        previousButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(Control control) {
                // Scrolls only when the offset has reached the target offset, so focusing the
                // arrow while the menu is still moving does not add another step.
                if (columnsMenu.getOffset() == columnsMenu.getTargetOffset()) {
                    columnsMenu.scrollPrevious();

                    Bundle bundle = new Bundle();
                    bundle.putString("Type", logTag);
                    bundle.putString("Action", "Prev");
                    getSceneManager().getActionTracker().trackAction("Yotube_Channel", bundle);
                }

            }

            @Override
            public void onUnfocus(Control control) {

            }
        });
        addControl(previousButton);

        nextButton = new ButtonControl();
        iconNormal = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_normal);
        iconPressed = BitmapFactory.decodeResource(getResources(), R.drawable.arrow_right_pressed);
        nextButton.setImages(iconNormal, iconPressed);
        iconNormal.recycle();
        iconPressed.recycle();
        nextButton.setAlpha(0.f);
        nextButton.setSize(4.f, 4.f);
        nextButton.setPivot(0.5f, 0.5f);
        nextButton.setPosition(14.0f, 1.f, -1.f);
        nextButton.setHoverScale(1.f);
        nextButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onFocus(Control control) {
                if (columnsMenu.getOffset() == columnsMenu.getTargetOffset()) {
                    columnsMenu.scrollNext();

                    Bundle bundle = new Bundle();
                    bundle.putString("Type", logTag);
                    bundle.putString("Action", "Next");
                    getSceneManager().getActionTracker().trackAction("Yotube_Channel", bundle);
                }
            }

            @Override
            public void onUnfocus(Control control) {

            }
        });
        addControl(nextButton);

        try {
			// Checks registration first because the greenrobot EventBus throws when the same
			// subscriber is registered twice, and initialize can run while the scene is still
			// registered.
			if(!eventBus.isRegistered(this))
				eventBus.register(this);
		} catch(Exception e) {
			e.printStackTrace();
            HLog.error(logTag, e.toString());
		}
	}

	@Override
	public void onDestroy() {
		// Clearing the id first means a reply that arrives during teardown is dropped.
		requestId = -1;
		try {
			if(placeholderBitmap != null && !placeholderBitmap.isRecycled())
				placeholderBitmap.recycle();
		} catch(Exception e) {
			e.printStackTrace();
		}
        try {
            if(eventBus.isRegistered(this))
                eventBus.unregister(this);
        } catch(Exception ignored) {}

		super.onDestroy();
	}

	/**
	 * Called by the EventBus for every YoutubeListEvent; replies carrying any other request id,
	 * including any that arrive after pause, are dropped.
	 */
	public void onEvent(YoutubeListEvent event) {
		HLog.debug(logTag, "onEvent: " + event.getRequestId() + " mRequestId: " + requestId);
		if(event.getRequestId() != requestId)
			return;

		try {
			resultState = event.getType();
			items = event.getItems();
			updateViews();
		} catch(Exception e) {
			e.printStackTrace();
            HLog.error(logTag, e.toString());
		}
	}

	@Override
	protected ArrayList<ActionItem> createActionItems() {
		ArrayList<ActionItem> items = new ArrayList<>();
        if(showHome)
		    items.add(new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.actionbar_home)));
		items.add(new ActionItem(1, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.actionbar_tutorial)));
		return items;
	}

	/**
	 * The adapter reads the scene's items field every time it is asked, so replacing items and
	 * calling notifyDataChanged is enough to refresh the grid.
	 */
	protected AbstractMenuAdapter<ViewControl> createMenuAdapter() {
		menuAdapter = new AbstractMenuAdapter() {
			public int getCount() {
				return items == null ? 0 : items.size();
			}

			@Override
			public Control createControl(float width, float height) {
				return createViewControl(width, height);
			}

			@Override
			public void bindControl(Control control, int position) {
				bindViewControl((ViewControl)control, position);
			}

			// Five rows per column, matching the thresholds in getColumnsCount.
			public int getRowsCount() {
				return 5;
			}
			
			@Override
			public void releaseControl(Control control) {
				releaseViewControl((ViewControl)control);
			}

			@Override
			public void clearControl(Control control) {
				clearViewControl((ViewControl)control);
			}

			// Picks 1 column for up to 5 items, 2 for 6 to 10 and 3 for more: with 7 items, 7 > 5
			// but not > 10, which gives 2.
			@Override
			public int getColumnsCount() {
				int itemsCount = getCount();
				int columns = 1;
				if(itemsCount > 5) {
					columns = 2;
					if(itemsCount > 10)
						columns = 3;
				}
				return columns;
			}
			
			public void bindViewControl(final ViewControl control, final int position) {
				final YoutubeItemDescription item = items.get(position);
				TextView titleView = (TextView)control.findViewById(R.id.title);
				titleView.setText(Utilities.htmlToText(item.getTitle()));
				control.setOnClickListener(new OnControlClick() {
					@Override
					public void onClick(Control control) {
						// The click opens the position captured at bind time.
						openItem(position);
					}
				});	
				Bitmap thumbnail = null;
				if(!TextUtils.isEmpty(item.getThumbnailUrl()))
					thumbnail = imageCache.get(item.getThumbnailUrl());
				if(thumbnail != null) {
					((ImageView)control.findViewById(R.id.icon)).setImageBitmap(thumbnail);
				} else {
					((ImageView)control.findViewById(R.id.icon)).setImageBitmap(placeholderBitmap);
					if(!TextUtils.isEmpty(item.getThumbnailUrl())) {
						// Loads the thumbnail on a plain thread. The cache is checked again there
						// because another bind may have loaded it already; the item is refreshed
						// only once the thumbnail is cached, so a failed one is not tried again.
						new Thread(new Runnable() {
							@Override
							public void run() {
								if(imageCache.get(item.getThumbnailUrl()) == null) {
									try {
										URL newurl = new URL(item.getThumbnailUrl());  
										URLConnection connection = newurl.openConnection();   
										connection.connect();  
										try (InputStream in = connection.getInputStream()) {
											Bitmap thumbnailImage = BitmapFactory.decodeStream(in);
											imageCache.put(item.getThumbnailUrl(), thumbnailImage);
										}
									} catch(Exception e) {
										e.printStackTrace();
									}
								}
								try {
									if(imageCache.get(item.getThumbnailUrl()) != null)
										columnsMenu.notifyItemChanged(position);
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
						
				}
				// The control is shown again here after clearViewControl has hidden it.
				control.invalidate();
				control.setVisible(true);
			}

			// Each item starts fully transparent and is built from the youtube_item layout, which
			// holds the title and icon views used by bind and clear.
			public ViewControl createViewControl(float width, float height) {
				ViewControl control = new ViewControl(getResourcesManager());
				control.setAlpha(0.f);
				control.setPivot(0.5f, 0.5f);
				control.setViewSize(width, height);
				control.setView(layoutInflater.inflate(R.layout.youtube_item, null));
				return control;
			}

			public void releaseViewControl(final ViewControl control) {

			}
			
			// Resets a recycled item to an empty title and the placeholder, and hides it until it
			// is bound again.
			public void clearViewControl(ViewControl control) {
				((TextView)control.findViewById(R.id.title)).setText("");
				((ImageView)control.findViewById(R.id.icon)).setImageBitmap(placeholderBitmap);
				control.invalidate();
				control.setVisible(false);
			}
		};
		return menuAdapter;
	}

	/**
	 * The arrows fade in only for a list that arrived and is not empty. With state 1 and no items,
	 * the arrows stay hidden and the empty-list text is shown. With items, the same text is set
	 * but made fully transparent, and the grid is refreshed.
	 */
	protected void updateViews() {
		boolean itemPresent = items != null && !items.isEmpty();
		// result state 1: list received, 2: request failed, anything else: still loading
		nextButton.setTargetAlpha(resultState == 1 && itemPresent ? 1.f : 0.f);
        previousButton.setTargetAlpha(resultState == 1 && itemPresent ? 1.f : 0.f);
		switch(resultState) {
			case 1: {
				statusTextbox.setText(getString(R.string.result_list_empty));
				if(itemPresent)
					columnsMenu.notifyDataChanged();
				break;
			}
			case 2: {
				statusTextbox.setText(getString(R.string.error));
				break;
			}
			
			default: {
				statusTextbox.setText(getString(R.string.loading));
				break;
			}
		}
		statusTextbox.setAlpha(resultState == 1 && items != null && !items.isEmpty() ? 0.f : 1.f);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts transparent and fades in each time the scene resumes.
		setAlpha(0.f);
		fadeTo(1.f);
		// Requests the list only when none is held yet, so returning to the scene keeps the grid
		// it already has; before any reply, resultState is 0 and updateViews shows the loading
		// text.
		if(items == null || items.isEmpty())
			requestChannelList();
		updateViews();
	}

	@Override
	public void onPause() {
		// Drops whatever request is pending; onResume makes a new one if the list is still empty.
		requestId = -1;
		super.onPause();
	}
}
