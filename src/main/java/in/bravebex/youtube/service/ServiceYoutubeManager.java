/*
 * Runs YouTube and resource-service lookups on a pool of ten worker threads and reports each one
 * through the default EventBus. Each public request method first checks that the pool is still
 * alive. It then queues a task that reads its inputs from the given Bundle. The task posts an
 * event with code 0 before the work and a final event with code 1 when a list or stream came back,
 * or code 2 when input was missing or the call failed. Resource-service replies are JSON arrays,
 * which parseDescriptions turns into item descriptions; searchByType joins those with YouTube
 * keyword results through mergeDescriptions. After dismiss, every request is dropped without any
 * event.
 */
package in.bravebex.youtube.service;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.utils.HLog;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.data.Tools;
import in.bravebex.youtube.events.YoutubeListEvent;
import in.bravebex.youtube.events.YoutubeStreamEvent;
import in.bravebex.youtube.events.YoutubeVideoEvent;
import in.bravebex.youtube.service.data.YoutubeInteraction;
import in.bravebex.youtube.service.data.YoutubeItemDescription;
import in.bravebex.youtube.service.data.YoutubeUrlHandler;
import in.bravebex.youtube.service.data.YoutubeVideoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceYoutubeManager {
    private static final String TAG = ServiceYoutubeManager.class.getSimpleName();

    private final EventBus eventBus = EventBus.getDefault();
    /**
     * Up to ten requests run at once; dismiss sets this field to null, and every request method
     * checks for that before queuing.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(10);

    public ServiceYoutubeManager() {
        HLog.debug(TAG, "constructor");
    }

    /**
     * Returns null when the text is not a JSON array at all, and an empty list for an empty array.
     * Each element becomes one description with icon, title and id, and the whole object is copied
     * into its extras. An element that is not an object or has no "_id" is logged and skipped, so
     * the list can be shorter than the array. A missing icon or title becomes an empty string
     * through optString.
     */
    private List<YoutubeItemDescription> parseDescriptions(String json) {
        List<YoutubeItemDescription> descriptionList = null;

        try {
            JSONArray jarr = new JSONArray(json);
            descriptionList = new ArrayList<>();
            for (int i = 0, count = jarr.length(); i < count; i++) {
                try {
                    JSONObject jitm = jarr.getJSONObject(i);
                    YoutubeItemDescription description = new YoutubeItemDescription();
                    description.setThumbnailUrl(jitm.optString("icon"));
                    description.setTitle(jitm.optString("title"));
                    description.setId(jitm.getString("_id"));
                    description.setExtras(Tools.toBundle(jitm, null));
                    descriptionList.add(description);
                } catch (Exception e) {
                    HLog.error(TAG, e);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return descriptionList;
    }

    /**
     * Keeps every dst item in its order and appends the src items whose id is not in dst. A src
     * item whose id is already in dst only copies its title and thumbnail onto that dst item,
     * which is changed in place. Ids appended from src are not added to the map, so an id repeated
     * inside src is appended twice. When only one list is non-null it is returned itself rather
     * than copied, and when both are null the result is null.
     */
    private List<YoutubeItemDescription> mergeDescriptions(List<YoutubeItemDescription> dst, List<YoutubeItemDescription> src, int minCount) {
        List<YoutubeItemDescription> result = null;
        if(dst != null && src != null) {
            result = new ArrayList<>(dst);

            HashMap<String, YoutubeItemDescription> map = new HashMap<>();
            for (YoutubeItemDescription item : result) {
                map.put(item.getId(), item);
            }

            // currentSize is the size of dst alone, so the loop stops early only when dst already
            // fills minCount. Example: dst holds ids a and b, src holds b, c and d, and minCount
            // is 3. b updates the dst item, c and d are appended to give four items, and the
            // subList below cuts the result to a, b, c.
            int currentSize = result.size();
            for (YoutubeItemDescription item : src) {
                if(minCount > 0 && currentSize >= minCount) {
                    break;
                }
                YoutubeItemDescription dstItem = map.get(item.getId());
                if(dstItem == null) {
                    result.add(item);
                } else {
                    dstItem.setTitle(item.getTitle());
                    dstItem.setThumbnailUrl(item.getThumbnailUrl());
                }
            }
        } else if(dst != null) {
            result = dst;
        } else if(src != null) {
            result = src;
        }
        if(minCount > 0 && result != null && result.size() > minCount) {
            // subList returns a view backed by result, which may be the caller's own dst or src
            // list when only one was given.
            result = result.subList(0, minCount);
        }
        return result;
    }


    /**
     * shutdown refuses new tasks but lets queued ones finish and post their events. A second call
     * throws NullPointerException inside the try, where it is caught and printed.
     */
    public void dismiss() {
        HLog.debug(TAG, "dismiss");
        try {
            this.executor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.executor = null;
    }

    public void loadUserList(final Bundle args) {
        // Requests made after dismiss or after the pool has shut down are dropped without posting
        // any event.
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String uid = args.getString("uid");
                // count defaults to 50 when the Bundle does not hold it.
                int count = args.getInt("count", 50);

                if (TextUtils.isEmpty(uid)) {
                    // A missing or empty uid posts code 2 at once, with no code 0 event before it.
                    eventBus.post(new YoutubeListEvent(2, args));
                } else {
                    eventBus.post(new YoutubeListEvent(0, args));

                    List<YoutubeItemDescription> list = null;
                    try {
                        list = YoutubeInteraction.listByUid(uid, count);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HLog.error(TAG, e.toString());
                    }
                    // list is null when listByUid threw or returned null, and that case reports
                    // code 2.
                    eventBus.post(new YoutubeListEvent(list != null ? 1 : 2, args, list, -1));
                }
            }
        });
    }

    public void searchList(final Bundle args) {
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String uid = args.getString("uid");
                String keywords = args.getString("keywords");
                int count = args.getInt("count", 50);
                // At least one of uid or keywords is needed; when both are given the uid search
                // wins and the keywords are ignored.
                if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(keywords)) {
                    eventBus.post(new YoutubeListEvent(2, args));
                } else {
                    eventBus.post(new YoutubeListEvent(0, args));

                    List<YoutubeItemDescription> list = null;
                    try {
                        if (!TextUtils.isEmpty(uid)) {
                            list = YoutubeInteraction.searchByUid(uid, count);
                        } else {
                            // type defaults to 0 and is passed on as the meta tag index of the
                            // keyword search.
                            int metaTagIndex = args.getInt("type", 0);
                            list = YoutubeInteraction.searchByKeywords(keywords, count, metaTagIndex);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        HLog.error(TAG, e.toString());
                    }
                    eventBus.post(new YoutubeListEvent(list != null ? 1 : 2, args, list, -1));
                }
            }
        });
    }

    public void loadVideos(final Bundle args) {
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                String uid = args.getString("uid");
                if (TextUtils.isEmpty(uid)) {
                    eventBus.post(new YoutubeVideoEvent(2, args));
                } else {
                    eventBus.post(new YoutubeVideoEvent(0, args));

                    ArrayList<YoutubeVideoItem> list = null;
                    try {
                        list = YoutubeUrlHandler.getVideoItems(uid);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HLog.error(TAG, e.toString());
                    }
                    eventBus.post(new YoutubeVideoEvent(list != null ? 1 : 2, args, list));
                }
            }
        });
    }

    public void loadStreams(final Bundle args) {
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The video to resolve comes in as a Parcelable under "item".
                YoutubeVideoItem item = args.getParcelable("item");
                if (item == null) {
                    eventBus.post(new YoutubeStreamEvent(2, args));
                } else {
                    eventBus.post(new YoutubeStreamEvent(0, args));

                    YoutubeUrlHandler.StreamsUrls streams = null;
                    try {
                        streams = YoutubeUrlHandler.getStreamsUrls(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        HLog.error(TAG, e.toString());
                    }
                    // A result without a primary URL counts as a failure, even though no exception
                    // was thrown.
                    if (streams == null || TextUtils.isEmpty(streams.primaryUrl)) {
                        eventBus.post(new YoutubeStreamEvent(2, args));
                    } else {
                        eventBus.post(new YoutubeStreamEvent(1, args, streams.primaryUrl, streams.secondaryUrl));
                    }
                }
            }
        });
    }

    public void loadResources(final Bundle args) {
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The -1 defaults mean per_page and page are left out of the query unless the
                // caller sets them.
                int pageSize = args.getInt("per_page", -1);
                int pageIndex = args.getInt("page", -1);
                // sort falls back to "-score" only when the key is absent; an explicit empty
                // string leaves sort out of the query.
                String sort = args.getString("sort", "-score");
                String filter = args.getString("filter");
                String fields = args.getString("fields");
                String query = args.getString("query");
                String reactions = args.getString("reactions");
                // trending is -1 when "trending" is absent, so the parameter is left out rather
                // than sent as false.
                int trending = -1;
                if (args.containsKey("trending")) {
                    trending = args.getBoolean("trending") ? 1 : 0;
                }
                int totalCount = -1;

                // There is no input check here, so this task always posts code 0 and then 1 or 2.
                eventBus.post(new YoutubeListEvent(0, args));

                List<YoutubeItemDescription> list = null;
                try {
                    Uri.Builder builder = Uri.parse(SocialConstants.getApiUrl()).buildUpon();
                    builder.appendPath("resources");

                    if (pageSize > 0) {
                        builder.appendQueryParameter("per_page", String.valueOf(pageSize));
                    }
                    if (pageIndex >= 0) {
                        // The page in the Bundle counts from zero and is sent counting from one:
                        // page 0 becomes "page=1".
                        builder.appendQueryParameter("page", String.valueOf(pageIndex + 1));
                    }
                    if (!TextUtils.isEmpty(sort)) {
                        builder.appendQueryParameter("sort", sort);
                    }
                    if (!TextUtils.isEmpty(filter)) {
                        builder.appendQueryParameter("filter", filter);
                    }
                    if (!TextUtils.isEmpty(fields)) {
                        builder.appendQueryParameter("fields", fields);
                    }
                    if (!TextUtils.isEmpty(reactions)) {
                        builder.appendQueryParameter("reactions", reactions);
                    }
                    if (trending >= 0) {
                        // Sends the text "true" or "false".
                        builder.appendQueryParameter("trending", String.valueOf(trending == 1));
                    }
                    if (!TextUtils.isEmpty(query)) {
                        builder.appendQueryParameter("q", query);
                    }

                    Tools.QueryResultItem res = Tools.executeQuery(builder.build().toString(), null, null);
                    if (res != null && !TextUtils.isEmpty(res.body)) {
                        // If the X-Total-Count header cannot be parsed as an integer, the
                        // exception skips parsing the body, and the event reports code 2.
                        totalCount = Integer.valueOf(res.getHeader("X-Total-Count"));
                        // The total is written back into args, which travels with the result
                        // event, so receivers read it there.
                        args.putInt("count", Integer.valueOf(res.getHeader("X-Total-Count")));
                        list = parseDescriptions(res.body);
                    }
                } catch (Exception e) {
                    HLog.error(TAG, e);
                }
                eventBus.post(new YoutubeListEvent(list == null ? 2 : 1, args, list, totalCount));
            }
        });
    }

    public void searchByType(final Bundle args) {
        if (executor == null) {
            return;
        }
        if (executor.isShutdown() || executor.isTerminated()) {
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<YoutubeItemDescription> resourceItems = null;
                List<YoutubeItemDescription> youtubeItems = null;

                // An empty query posts code 2 straight away, with no code 0 event before it.
                String query = args.getString("query");
                if (TextUtils.isEmpty(query)) {
                    eventBus.post(new YoutubeListEvent(2, args));
                } else {
                    int pageSize = args.getInt("per_page", -1);
                    int type = args.getInt("type", -1);
                    // resultCount is both the target size of the merged list and the YouTube
                    // search size; it is 100 when per_page is not positive.
                    int resultCount = pageSize > 0 ? pageSize : 100;

                    String metaTag = null;

                    String filter;
                    // Types 0, 1 and 2 limit resource results to one meta tag; any other value,
                    // including the default -1, only requires a YouTube id.
                    switch (type) {
                        case 0:
                            metaTag = "2d";
                            filter = "metaTags:$in:2d,_id:$regex:youtube:*";
                            break;
                        case 1:
                            metaTag = "3d";
                            filter = "metaTags:$in:3d,_id:$regex:youtube:*";
                            break;
                        case 2:
                            metaTag = "360";
                            filter = "metaTags:$in:360,_id:$regex:youtube:*";
                            break;
                        default:
                            filter = "_id:$regex:youtube:*";
                            break;
                    }

                    eventBus.post(new YoutubeListEvent(0, args));

                    // 1. resource service
                    try {
                        Uri.Builder builder = Uri.parse(SocialConstants.getApiUrl()).buildUpon();
                        builder.appendPath("resources");

                        if (pageSize > 0) {
                            builder.appendQueryParameter("per_page", String.valueOf(pageSize));
                        }
                        // sort and fields are constants here, so their emptiness checks always
                        // pass.
                        final String sort = "-score";
                        if (!TextUtils.isEmpty(sort)) {
                            builder.appendQueryParameter("sort", sort);
                        }
                        if (!TextUtils.isEmpty(filter)) {
                            builder.appendQueryParameter("filter", filter);
                        }
                        final String fields = "icon,title,metaTags";
                        if (!TextUtils.isEmpty(fields)) {
                            builder.appendQueryParameter("fields", fields);
                        }
                        if (!TextUtils.isEmpty(query)) {
                            builder.appendQueryParameter("q", query);
                        }

                        Tools.QueryResultItem res = Tools.executeQuery(builder.build().toString(), null, null);
                        if (res != null && !TextUtils.isEmpty(res.body)) {
                            resourceItems = parseDescriptions(res.body);
                        }
                    } catch (Exception e) {
                        HLog.error(TAG, e);
                    }

                    // 2. YouTube search, only when the resource service returned too few items
                    List<YoutubeItemDescription> result = resourceItems;
                    // YouTube is only searched when the resource service returned nothing or fewer
                    // than resultCount items. Example: per_page 20 and 12 resource items lead to a
                    // YouTube search for 20, and the merge keeps the 12 resource items first and
                    // caps the list at 20.
                    boolean shouldLoadYoutubeItems = resourceItems == null || resourceItems.size() < resultCount;
                    if (shouldLoadYoutubeItems) {
                        try {
                            // type goes to the keyword search as its meta tag index, even when it
                            // is -1.
                            List<YoutubeItemDescription> loaded = YoutubeInteraction.searchByKeywords(query, resultCount, type);
                            if (loaded != null) {
                                // attach icon, title and meta tag as item extras
                                for (YoutubeItemDescription item : loaded) {
                                    // These extras carry the same keys that the resource query
                                    // asks for through fields, so the YouTube items and the
                                    // resource items expose the same extras.
                                    Bundle tmp = new Bundle();
                                    tmp.putString("icon", item.getThumbnailUrl());
                                    tmp.putString("title", item.getTitle());
                                    if (metaTag != null) {
                                        tmp.putStringArray("metaTags", new String[]{metaTag});
                                    }
                                    item.setExtras(tmp);
                                }
                            }
                            youtubeItems = loaded;
                        } catch (Exception e) {
                            e.printStackTrace();
                            HLog.error(TAG, e.toString());
                        }
                        // Resource items come first, so a YouTube item with the same id only
                        // refreshes their title and thumbnail.
                        result = mergeDescriptions(resourceItems, youtubeItems, resultCount);
                    }
                    if (result != null) {
                        int n = result.size();
                        // Unlike loadResources, count here is the number of items delivered, not a
                        // total reported by the server.
                        args.putInt("count", n);
                        eventBus.post(new YoutubeListEvent(1, args, result, n));
                    } else {
                        // On failure count is reset to 0 before code 2 is posted.
                        args.putInt("count", 0);
                        eventBus.post(new YoutubeListEvent(2, args));
                    }
                }
            }
        });
    }
}
