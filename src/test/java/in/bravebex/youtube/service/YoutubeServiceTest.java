/*
 * Drives YoutubeService through the default EventBus under Robolectric: each test posts a
 * YoutubeRequestEvent carrying a Bundle of extras and checks the list, video or stream events the
 * service posts back. Before every test both base-URL preferences are set to StandIn.url() and a
 * fresh service is created. After every test each EventCollector opened through collect() is
 * stopped and the service destroyed. Replies are matched to their request by the requestId extra,
 * which request() numbers per test instance. The last test builds YoutubeVideoItem objects
 * directly and posts nothing.
 */
package in.bravebex.youtube.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;

import de.greenrobot.event.EventBus;

import in.bravebex.EventCollector;
import in.bravebex.StandIn;
import in.bravebex.youtube.events.YoutubeListEvent;
import in.bravebex.youtube.events.YoutubeRequestEvent;
import in.bravebex.youtube.events.YoutubeStreamEvent;
import in.bravebex.youtube.events.YoutubeVideoEvent;
import in.bravebex.youtube.service.data.YoutubeItemDescription;
import in.bravebex.youtube.service.data.YoutubeVideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeServiceTest {
    private final List<EventCollector<?>> collectors = new ArrayList<>();
    private ServiceController<YoutubeService> service;
    /**
     * Last requestId handed out; JUnit 4 builds a new instance for each test, so ids restart at 1
     * in every test.
     */
    private int nextId;

    @Before
    public void startService() {
        // commit() writes synchronously, so both preferences are stored before create() below
        // runs.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", StandIn.url()).putString("social_base_url", StandIn.url()).commit();
        service = Robolectric.buildService(YoutubeService.class).create();
    }

    @After
    public void stopService() {
        for (EventCollector<?> collector : collectors) {
            collector.stop();
        }
        service.destroy();
    }

    private <T> EventCollector<T> collect(Class<T> type) {
        EventCollector<T> collector = new EventCollector<>(type);
        collectors.add(collector);
        return collector;
    }

    private Bundle request(String key, String value) {
        Bundle extras = new Bundle();
        // Pre-increment makes the first id 1; the same Bundle is posted, so list() reads the id
        // back from it.
        extras.putInt("requestId", ++nextId);
        extras.putString(key, value);
        return extras;
    }

    /**
     * Posts the request as the scenes do and returns the states of the replies to it.
     */
    private List<YoutubeListEvent> list(int type, Bundle extras) {
        EventCollector<YoutubeListEvent> replies = collect(YoutubeListEvent.class);
        EventBus.getDefault().post(new YoutubeRequestEvent(type, extras));
        // Only a reply to this request with a type other than 0 ends the wait. In these tests a
        // type 0 reply comes first and the result second, while a refused request yields a single
        // reply of type 2.
        replies.awaitLast(e -> e.getRequestId() == extras.getInt("requestId") && e.getType() != 0);
        List<YoutubeListEvent> mine = new ArrayList<>();
        for (YoutubeListEvent event : replies.events()) {
            // The collector may also hold other requests' replies, so only those carrying this id
            // are kept.
            if (event.getRequestId() == extras.getInt("requestId")) {
                mine.add(event);
            }
        }
        return mine;
    }

    private static List<String> ids(YoutubeListEvent event) {
        List<String> ids = new ArrayList<>();
        for (YoutubeItemDescription item : event.getItems()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void channelsOfTheUserThenVideosOfAChannel() {
        List<YoutubeListEvent> channels = list(0, request("uid", "demo_user"));
        assertEquals(0, channels.get(0).getType());
        assertEquals(List.of("UCnature", "UCspace", "UCcity"), ids(channels.get(1)));
        // The expected title keeps the HTML entity &amp;, so the service hands the title on
        // without unescaping it.
        assertEquals("Nature &amp; Wildlife", channels.get(1).getItems().get(0).getTitle());

        List<YoutubeListEvent> videos = list(1, request("uid", "UCnature"));
        assertEquals(List.of("forest01", "river002", "birds003"), ids(videos.get(1)));
        assertTrue(videos.get(1).getItems().get(0).getThumbnailUrl().endsWith("/images/forest01.png"));

        List<YoutubeListEvent> missing = list(0, request("uid", null));
        assertEquals("no user, no request", 1, missing.size());
        assertEquals(2, missing.get(0).getType());
    }

    @Test
    public void keywordSearchOfATypeTagsItsResults() {
        Bundle search = request("keywords", "3d");
        search.putInt("type", 1);
        YoutubeListEvent found = list(1, search).get(1);
        assertEquals("titles with 3d, of 3D videos", List.of("river002"), ids(found));
        assertArrayEquals(new String[]{"3d"}, found.getItems().get(0).getExtras().getStringArray("metaTags"));

        // Points YouTube requests at a loopback address that the assertion below calls
        // unreachable; the service is rebuilt after the change, and the test relies on the rebuilt
        // one using the new address.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("youtube_base_url", "http://127.0.0.1:9").commit();
        service.destroy();
        service = Robolectric.buildService(YoutubeService.class).create();
        assertEquals("a server that cannot be reached fails the request", 2, list(1, request("keywords", "walk")).get(1).getType());
    }

    @Test
    public void streamsComeWidestFirstAndAnUnsignedOneIsResolvedIntoPlayableAddresses() throws Exception {
        EventCollector<YoutubeVideoEvent> videos = collect(YoutubeVideoEvent.class);
        Bundle streamsRequest = request("uid", "forest01");
        EventBus.getDefault().post(new YoutubeRequestEvent(3, streamsRequest));
        // Video events are not checked against a requestId here, so any YoutubeVideoEvent of type
        // 1 satisfies the wait.
        List<YoutubeVideoItem> streams = videos.awaitLast(e -> e.getType() == 1).getVideos();
        List<Integer> widths = new ArrayList<>();
        for (YoutubeVideoItem item : streams) {
            widths.add(item.getWidth());
        }
        assertEquals(List.of(1920, 1280, 640), widths);
        YoutubeVideoItem full = streams.get(0);
        assertFalse(full.hasSignature());
        assertTrue(streams.get(1).hasSignature());
        assertEquals("the video-only stream plays its audio beside it", full.getAlternativeItem().getUrl(), full.getFallbackUrl());

        EventCollector<YoutubeStreamEvent> resolved = collect(YoutubeStreamEvent.class);
        // uid is stored as null; the stream is named by the item parcel and its index, and the
        // reply echoes that index.
        Bundle resolve = request("uid", null);
        resolve.putParcelable("item", full);
        resolve.putInt("index", 0);
        EventBus.getDefault().post(new YoutubeRequestEvent(4, resolve));
        YoutubeStreamEvent urls = resolved.awaitLast(e -> e.getType() != 0);
        assertEquals(1, urls.getType());
        assertEquals(0, urls.getIndex());
        // Each resolved address is fetched over a real connection and must answer HTTP 200, so
        // this step fails if either one cannot be reached.
        for (String url : new String[]{urls.getStreamUrl(), urls.getFallbackUrl()}) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            assertEquals(url, 200, connection.getResponseCode());
            connection.disconnect();
        }

        // An unknown id gives a type 2 event with an empty list; the type 2 predicate tells it
        // apart from the earlier type 1 event in the same collector.
        EventBus.getDefault().post(new YoutubeRequestEvent(3, request("uid", "no-such-video")));
        assertTrue(videos.awaitLast(e -> e.getType() == 2).getVideos().isEmpty());
    }

    @Test
    public void resourcePagesCarryTheTotalAndTypedSearchFillsUpFromYoutube() {
        // Built by hand because this request needs no key besides requestId. Pages count from
        // zero, so page 1 with per_page 2 is items three and four of the five.
        Bundle page = new Bundle();
        page.putInt("requestId", ++nextId);
        page.putInt("per_page", 2);
        page.putInt("page", 1);
        YoutubeListEvent second = list(5, page).get(1);
        assertEquals("sorted by score, second page", List.of("moon0005", "river002"), ids(second));
        assertEquals(5, second.getTotalCount());
        // The service writes the total back into the posted Bundle as count, and the test reads it
        // from that same object.
        assertEquals(5, page.getInt("count"));

        Bundle search = request("query", "walk");
        search.putInt("type", 0);
        search.putInt("per_page", 5);
        // With type 0 and per_page 5 the resources give forest01 and YouTube adds tokyo007;
        // YouTube's own forest01 only refreshes the existing item, so count is 2.
        YoutubeListEvent merged = list(6, search).get(1);
        assertEquals("resource items first, then YouTube's; the same video from YouTube only refreshes",
                List.of("forest01", "tokyo007"), ids(merged));
        assertArrayEquals(new String[]{"2d"}, merged.getItems().get(1).getExtras().getStringArray("metaTags"));
        assertEquals(2, search.getInt("count"));

        Bundle enough = request("query", "360");
        // With type 2 and per_page 3 the resources alone fill the page, so no YouTube item is
        // added; the third item, moon0005, carries both the 360 and vertical3d tags.
        enough.putInt("type", 2);
        enough.putInt("per_page", 3);
        YoutubeListEvent resourcesOnly = list(6, enough).get(1);
        assertEquals(List.of("orbit004", "paris006", "moon0005"), ids(resourcesOnly));
        assertArrayEquals(new String[]{"360", "vertical3d"}, resourcesOnly.getItems().get(2).getExtras().getStringArray("metaTags"));

        // An empty query is refused outright: the first reply already has type 2.
        assertEquals(2, list(6, request("query", "")).get(0).getType());
    }

    @Test
    public void streamItemsTakeTheirSizeFromTheItagAndNeedEverySignature() {
        // The last argument is URL-encoded; decoded, its query holds signature=x, which
        // hasSignature finds. No size is given, so itag 137 alone supplies 1920 by 1080.
        YoutubeVideoItem known = new YoutubeVideoItem("v", null, "hd1080", "30", "137", "http%3A%2F%2Fh%2Fm%3Fsignature%3Dx");
        assertEquals(1920, known.getWidth());
        assertEquals(1080, known.getHeight());
        assertTrue(known.hasSignature());
        // With no size and itag 9999, which the size lookup does not know, the width stays -1.
        YoutubeVideoItem unknown = new YoutubeVideoItem("v", null, "", "x", "9999", "http%3A%2F%2Fh%2Fm");
        assertEquals(-1, unknown.getWidth());
        // An explicit 640x360 size and itag 34 compare as equal resolutions, so compareResolution
        // returns 0.
        assertEquals(0, new YoutubeVideoItem("v", "640x360", "", "", "", "").compareResolution(
                new YoutubeVideoItem("v", null, "", "", "34", "")));

        // The audio item's address carries s=y instead of signature=. Once it is attached, known
        // reports no signature, because every item involved must be signed.
        known.setAlternativeItem(new YoutubeVideoItem("v", null, "audio", "", "140", "http%3A%2F%2Fh%2Fa%3Fs%3Dy"));
        assertFalse("the audio beside it is not signed yet", known.hasSignature());
    }
}
