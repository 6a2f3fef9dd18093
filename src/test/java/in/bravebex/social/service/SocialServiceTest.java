/*
 * Talks to SocialService only through EventBus. Each test posts a SocialRequestEvent whose first
 * argument selects the operation and whose Bundle carries a requestId and a resourceid, then waits
 * on an EventCollector for the matching reply. startService creates the service against
 * StandIn.url() as profile "alice". The service signs in by itself and posts a sticky
 * SocialAuthEvent, which signedIn waits for. After each test the collectors made by collect are
 * stopped, the service is destroyed and sticky events are removed, so replies and sign-in state
 * don't leak between tests.
 */
package in.bravebex.social.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import in.bravebex.EventCollector;
import in.bravebex.StandIn;
import in.bravebex.social.events.SocialAuthEvent;
import in.bravebex.social.events.SocialBaseEvent;
import in.bravebex.social.events.SocialCommentsEvent;
import in.bravebex.social.events.SocialCommentsTimelineEvent;
import in.bravebex.social.events.SocialRequestEvent;
import in.bravebex.social.events.SocialSendResourceResultEvent;
import in.bravebex.social.events.SocialSummaryReactionsEvent;
import in.bravebex.social.model.ResourceItem;
import in.bravebex.social.model.SummaryReactionItem;
import in.bravebex.social.model.TimelineIntervalItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialServiceTest {
    /**
     * Every collector made through collect, kept so that stopService can stop each one.
     */
    private final List<EventCollector<?>> collectors = new ArrayList<>();
    private ServiceController<SocialService> service;

    @Before
    public void startService() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("social_base_url", StandIn.url()).putString("social_profile", "alice").commit();
        service = Robolectric.buildService(SocialService.class).create();
    }

    @After
    public void stopService() {
        for (EventCollector<?> collector : collectors) {
            collector.stop();
        }
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private <T> EventCollector<T> collect(Class<T> type) {
        EventCollector<T> collector = new EventCollector<>(type);
        collectors.add(collector);
        return collector;
    }

    private static <T extends SocialBaseEvent> T reply(EventCollector<T> collector, int requestId) {
        // Waits for the last event tagged with this requestId, skipping type 0 events; events of
        // types 1, 2 and 3 are accepted.
        return collector.awaitLast(e -> e.getExtras().getInt("requestId") == requestId && e.getEventType() != 0);
    }

    /**
     * The state that the service signed in on its start.
     */
    private static SocialAuthEvent signedIn() {
        // Polls until the service has posted its sticky sign-in event, then returns that event.
        StandIn.await(() -> EventBus.getDefault().getStickyEvent(SocialAuthEvent.class) != null);
        return EventBus.getDefault().getStickyEvent(SocialAuthEvent.class);
    }

    private void awaitAliceSignedIn() {
        SocialAuthEvent signedIn = signedIn();
        assertEquals(1, signedIn.getEventType());
        assertEquals("Alice Moreau", signedIn.getProfile().getDisplayName());
    }

    /**
     * reply matches on the requestId key; resourceid names the resource the request is about.
     */
    private static Bundle request(int requestId, String resourceId) {
        Bundle extras = new Bundle();
        extras.putInt("requestId", requestId);
        extras.putString("resourceid", resourceId);
        return extras;
    }

    @Test
    public void sentCommentIsReadBackInThePageAndTheTimeline() {
        awaitAliceSignedIn();
        EventCollector<SocialSendResourceResultEvent> sent = collect(SocialSendResourceResultEvent.class);
        Bundle send = request(1, "youtube:social01");
        send.putString("type", "comments");
        Bundle payloads = new Bundle();
        payloads.putString("message", "Neon everywhere");
        payloads.putString("emoji", "wow");
        payloads.putLong("position", 7500);
        send.putBundle("payloads", payloads);
        // Code 12 sends a resource of the given type, here a comment whose payload sets message,
        // emoji and a position of 7500.
        EventBus.getDefault().post(new SocialRequestEvent(12, send));
        SocialSendResourceResultEvent result = reply(sent, 1);
        assertEquals(1, result.getEventType());
        assertEquals("the reply carries the request", "Neon everywhere", result.getExtras().getBundle("payloads").getString("message"));

        EventCollector<SocialCommentsEvent> pages = collect(SocialCommentsEvent.class);
        Bundle list = request(2, "youtube:social01");
        // per_page 500 keeps all comments on one page; the total of 1 shows that this resource
        // held nothing else.
        list.putInt("per_page", 500);
        list.putString("sort", "-created");
        // Code 11 lists a resource's comments.
        EventBus.getDefault().post(new SocialRequestEvent(11, list));
        SocialCommentsEvent page = reply(pages, 2);
        ResourceItem comment = page.getComments().get(0);
        assertEquals(1, page.getTotalComments());
        assertEquals("Alice Moreau", comment.getOwnerName());
        assertEquals("alice", comment.getOwnerId());
        // The stored comment keeps the sent payload under "payload", and its owner name and id
        // match the signed-in profile.
        assertEquals("wow", comment.getExtras().getBundle("payload").getString("emoji"));

        EventCollector<SocialCommentsTimelineEvent> timelines = collect(SocialCommentsTimelineEvent.class);
        Bundle timeline = request(3, "youtube:social01");
        timeline.putInt("interval", 5000);
        timeline.putString("filter", "type:comment");
        // Code 10 groups the resource's comments into 5000 ms intervals of position, filtered to
        // comments.
        EventBus.getDefault().post(new SocialRequestEvent(10, timeline));
        SocialCommentsTimelineEvent intervals = reply(timelines, 3);
        TimelineIntervalItem interval = intervals.getIntervals().get(0);
        assertEquals(1, intervals.getTotalCount());
        // Indexes count from 0: 7500 lies in [5000, 10000), so its index is 1.
        assertEquals("7.5 s falls in the second 5 s interval", 1, interval.getIndex());
        assertEquals("Neon everywhere", interval.getResources().get(0).getExtras().getBundle("payload").getString("message"));
    }

    @Test
    public void reactingAndTakingBackMoveTheSummaryCounts() {
        awaitAliceSignedIn();
        EventCollector<SocialSummaryReactionsEvent> summaries = collect(SocialSummaryReactionsEvent.class);
        Bundle react = request(0, "youtube:paris006");
        react.putString("type", "wow");
        react.putBundle("payloads", new Bundle());
        // Code 4 adds a reaction; the reply comes as a summary event, not a send result.
        EventBus.getDefault().post(new SocialRequestEvent(4, react));
        // The requestId is 0 here, so the wait matches on type 1 rather than going through reply.
        SocialSummaryReactionsEvent after = summaries.awaitLast(e -> e.getEventType() == 1);
        SummaryReactionItem wow = after.getReactions().get(0);
        assertEquals("wow", wow.getTag());
        assertEquals(1, wow.getCount());
        assertTrue(wow.isSelected());
        assertEquals("youtube:paris006", after.getExtras().getString("resourceid"));

        // Code 5 with the same bundle takes the wow reaction back; the wait counts type-1
        // summaries until a second one arrives.
        EventBus.getDefault().post(new SocialRequestEvent(5, react));
        StandIn.await(() -> summaries.events().stream().filter(e -> e.getEventType() == 1).count() == 2);
        // Code 3 asks for the summary alone, and after the withdrawal it lists no reactions.
        EventBus.getDefault().post(new SocialRequestEvent(3, request(7, "youtube:paris006")));
        assertTrue(reply(summaries, 7).getReactions().isEmpty());
    }

    @Test
    public void sendsFailOnARefusalAndPagesEndEmpty() {
        EventCollector<SocialSendResourceResultEvent> sent = collect(SocialSendResourceResultEvent.class);
        awaitAliceSignedIn();
        Bundle empty = request(2, "youtube:birds003");
        empty.putString("type", "comments");
        // No payloads bundle is set, so the comment has no message.
        EventBus.getDefault().post(new SocialRequestEvent(12, empty));
        assertEquals("the back end refuses a comment without a message", 2, reply(sent, 2).getEventType());

        EventCollector<SocialCommentsEvent> pages = collect(SocialCommentsEvent.class);
        Bundle list = request(3, "youtube:forest01");
        list.putInt("per_page", 2);
        // Page 5 at two per page lies past the end for this resource: the reply still succeeds,
        // with no comments and the full total.
        list.putInt("page", 5);
        EventBus.getDefault().post(new SocialRequestEvent(11, list));
        SocialCommentsEvent page = reply(pages, 3);
        assertEquals(1, page.getEventType());
        assertTrue(page.getComments().isEmpty());
        assertTrue(page.getTotalComments() >= 2);

        // A request with a null resourceid is answered with type 2.
        EventBus.getDefault().post(new SocialRequestEvent(11, request(4, null)));
        assertEquals(2, reply(pages, 4).getEventType());
    }

    @Test
    public void withoutAProfileTheUserStaysSignedOutAndCannotSend() {
        awaitAliceSignedIn();
        // An empty profile makes the next service start signed out.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("social_profile", "").commit();
        service.destroy();
        // Without this, signedIn would at once return Alice's sticky event from the previous
        // service.
        EventBus.getDefault().removeAllStickyEvents();
        service = Robolectric.buildService(SocialService.class).create();
        SocialAuthEvent event = signedIn();
        assertEquals(0, event.getEventType());
        assertNull(event.getProfile());

        EventCollector<SocialSendResourceResultEvent> sent = collect(SocialSendResourceResultEvent.class);
        Bundle comment = request(1, "youtube:birds003");
        comment.putString("type", "comments");
        EventBus.getDefault().post(new SocialRequestEvent(12, comment));
        assertEquals("nobody is signed in", 3, reply(sent, 1).getEventType());
    }
}
