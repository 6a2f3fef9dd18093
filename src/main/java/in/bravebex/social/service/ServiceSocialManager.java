package in.bravebex.social.service;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.utils.HLog;
import in.bravebex.social.data.SocialConstants;
import in.bravebex.social.data.Tools;
import in.bravebex.social.events.SocialAuthEvent;
import in.bravebex.social.events.SocialCommentsEvent;
import in.bravebex.social.events.SocialCommentsTimelineEvent;
import in.bravebex.social.events.SocialSendResourceResultEvent;
import in.bravebex.social.events.SocialSummaryReactionsEvent;
import in.bravebex.social.model.ProfileItem;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.social.model.SummaryReactionItem;
import in.bravebex.social.model.TimelineIntervalItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Does the social requests on an executor and posts the replies, each carrying the request's
 * extras: state 0 while loading, then 1 with the result or 2 on failure (2 at once when the
 * request lacks its resource).
 */
public class ServiceSocialManager {
    private static final String TAG = ServiceSocialManager.class.getSimpleName();

    private final EventBus eventBus = EventBus.getDefault();
    private final Context context;
    private ExecutorService executor = Executors.newFixedThreadPool(4);
    private volatile ProfileItem profile;

    public ServiceSocialManager(Context context) {
        this.context = context;
    }

    public void dismiss() {
        executor.shutdown();
        executor = null;
    }

    private boolean run(Runnable work) {
        if (executor == null || executor.isShutdown()) {
            return false;
        }
        executor.execute(work);
        return true;
    }

    private static Uri.Builder resource(String resourceId, String path) {
        return Uri.parse(SocialConstants.getApiUrl()).buildUpon().appendPath("resources").appendPath(resourceId).appendPath(path);
    }

    private String userId() {
        ProfileItem current = profile;
        return current != null ? current.getUserId() : "";
    }

    /**
     * Signs in through the sign-in stand-in and posts the state sticky: 1 with the profile, 0
     * signed out, 2 when it failed.
     */
    public void signIn() {
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    profile = SignInStandIn.signIn(context);
                    eventBus.postSticky(new SocialAuthEvent(profile != null ? 1 : 0, null, profile));
                } catch (Exception e) {
                    HLog.error(TAG, e);
                    eventBus.postSticky(new SocialAuthEvent(2));
                }
            }
        });
    }

    public void loadSummary(final Bundle args) {
        run(new Runnable() {
            @Override
            public void run() {
                String resourceId = args.getString("resourceid");
                if (TextUtils.isEmpty(resourceId)) {
                    eventBus.post(new SocialSummaryReactionsEvent(2, args));
                    return;
                }
                eventBus.post(new SocialSummaryReactionsEvent(0, args));
                postSummary(args, resourceId);
            }
        });
    }

    private void postSummary(Bundle args, String resourceId) {
        ArrayList<SummaryReactionItem> reactions = null;
        try {
            String url = resource(resourceId, "reactions").appendQueryParameter("user", userId()).build().toString();
            JSONArray array = new JSONArray(Tools.executeQuery(url, null, null).body);
            reactions = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                reactions.add(new SummaryReactionItem(item.getString("tag"), item.getInt("count"), item.optBoolean("selected")));
            }
        } catch (Exception e) {
            HLog.error(TAG, e);
        }
        eventBus.post(reactions != null ? new SocialSummaryReactionsEvent(1, args, reactions) : new SocialSummaryReactionsEvent(2, args));
    }

    /**
     * Gives (active) or takes back the reaction named by "type", then posts the new summary.
     */
    public void react(final Bundle args, final boolean active) {
        run(new Runnable() {
            @Override
            public void run() {
                String resourceId = args.getString("resourceid");
                String tag = args.getString("type");
                if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(tag)) {
                    eventBus.post(new SocialSummaryReactionsEvent(2, args));
                    return;
                }
                try {
                    JSONObject body = new JSONObject().put("user", userId()).put("tag", tag).put("active", active);
                    Bundle payloads = args.getBundle("payloads");
                    if (payloads != null) {
                        body.put("payload", Tools.toJson(payloads));
                    }
                    Tools.executeQuery(resource(resourceId, "reactions").build().toString(), body.toString(), null);
                } catch (Exception e) {
                    HLog.error(TAG, e);
                    eventBus.post(new SocialSummaryReactionsEvent(2, args));
                    return;
                }
                postSummary(args, resourceId);
            }
        });
    }

    private static ResourceItem parseComment(JSONObject json) throws JSONException {
        ResourceItem item = new ResourceItem();
        JSONObject owner = json.getJSONObject("owner");
        item.setOwnerId(owner.getString("id"));
        item.setOwnerName(owner.optString("displayName"));
        item.setTimestamp(json.optLong("created"));
        item.setType(json.optString("type"));
        item.setExtras(Tools.toBundle(json, null));
        return item;
    }

    /**
     * The comments of the resource grouped in intervals of "interval" ms of the video.
     */
    public void loadTimeline(final Bundle args) {
        run(new Runnable() {
            @Override
            public void run() {
                String resourceId = args.getString("resourceid");
                if (TextUtils.isEmpty(resourceId)) {
                    eventBus.post(new SocialCommentsTimelineEvent(2, args));
                    return;
                }
                eventBus.post(new SocialCommentsTimelineEvent(0, args));
                try {
                    Uri.Builder url = resource(resourceId, "timeline")
                            .appendQueryParameter("interval", String.valueOf(args.getInt("interval", 5000)));
                    if (!TextUtils.isEmpty(args.getString("filter"))) {
                        url.appendQueryParameter("filter", args.getString("filter"));
                    }
                    JSONObject timeline = new JSONObject(Tools.executeQuery(url.build().toString(), null, null).body);
                    JSONArray intervalsJson = timeline.getJSONArray("intervals");
                    ArrayList<TimelineIntervalItem> intervals = new ArrayList<>();
                    for (int i = 0; i < intervalsJson.length(); i++) {
                        JSONObject intervalJson = intervalsJson.getJSONObject(i);
                        TimelineIntervalItem interval = new TimelineIntervalItem();
                        interval.setIndex(intervalJson.getInt("index"));
                        interval.setCount(intervalJson.getInt("count"));
                        ArrayList<ResourceItem> items = new ArrayList<>();
                        JSONArray itemsJson = intervalJson.getJSONArray("items");
                        for (int j = 0; j < itemsJson.length(); j++) {
                            items.add(parseComment(itemsJson.getJSONObject(j)));
                        }
                        interval.setResources(items);
                        intervals.add(interval);
                    }
                    eventBus.post(new SocialCommentsTimelineEvent(1, args, intervals, timeline.getInt("total")));
                } catch (Exception e) {
                    HLog.error(TAG, e);
                    eventBus.post(new SocialCommentsTimelineEvent(2, args));
                }
            }
        });
    }

    /**
     * A page of the resource's comments ("per_page", "page" from 0, "sort"), with the total count.
     */
    public void loadComments(final Bundle args) {
        run(new Runnable() {
            @Override
            public void run() {
                String resourceId = args.getString("resourceid");
                if (TextUtils.isEmpty(resourceId)) {
                    eventBus.post(new SocialCommentsEvent(2, args));
                    return;
                }
                eventBus.post(new SocialCommentsEvent(0, args));
                try {
                    Uri.Builder url = resource(resourceId, "comments");
                    if (args.getInt("per_page", -1) > 0) {
                        url.appendQueryParameter("per_page", String.valueOf(args.getInt("per_page")));
                    }
                    url.appendQueryParameter("page", String.valueOf(args.getInt("page", 0) + 1));
                    if (!TextUtils.isEmpty(args.getString("sort"))) {
                        url.appendQueryParameter("sort", args.getString("sort"));
                    }
                    Tools.QueryResultItem result = Tools.executeQuery(url.build().toString(), null, null);
                    JSONArray array = new JSONArray(result.body);
                    ArrayList<ResourceItem> comments = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        comments.add(parseComment(array.getJSONObject(i)));
                    }
                    eventBus.post(new SocialCommentsEvent(1, args, comments, Integer.parseInt(result.getHeader("X-Total-Count"))));
                } catch (Exception e) {
                    HLog.error(TAG, e);
                    eventBus.post(new SocialCommentsEvent(2, args));
                }
            }
        });
    }

    /**
     * Sends a resource of the given "type" with its "payloads" under the resource; only a
     * signed-in user may, unless "allowUnauthorized" is set.
     */
    public void sendResource(final Bundle args) {
        run(new Runnable() {
            @Override
            public void run() {
                String resourceId = args.getString("resourceid");
                if (TextUtils.isEmpty(resourceId) || TextUtils.isEmpty(args.getString("type"))) {
                    eventBus.post(new SocialSendResourceResultEvent(2, args));
                    return;
                }
                if (profile == null && !args.getBoolean("allowUnauthorized", false)) {
                    eventBus.post(new SocialSendResourceResultEvent(SocialSendResourceResultEvent.TYPE_UNAUTHORIZED, args));
                    return;
                }
                try {
                    JSONObject body = new JSONObject().put("type", args.getString("type")).put("user", userId());
                    Bundle payloads = args.getBundle("payloads");
                    body.put("payload", payloads != null ? Tools.toJson(payloads) : new JSONObject());
                    Tools.executeQuery(resource(resourceId, "sent").build().toString(), body.toString(), null);
                    eventBus.post(new SocialSendResourceResultEvent(1, args));
                } catch (Exception e) {
                    HLog.error(TAG, e);
                    eventBus.post(new SocialSendResourceResultEvent(2, args));
                }
            }
        });
    }
}
