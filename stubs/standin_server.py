#!/usr/bin/env python3
"""Stand-in server for the back ends this build cannot reach: the YouTube endpoints that
YoutubeInteraction and YoutubeUrlHandler call, the media and image files, and the social back
end. It answers from catalogue.json by doing the work (filtering, searching, paging, storing what
is posted); nothing is kept between runs.

    python3 stubs/standin_server.py --port 8080
"""
import argparse
import hashlib
import json
import os
import re
import struct
import threading
import time
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlencode, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


def box(kind, payload):
    return struct.pack(">I", 8 + len(payload)) + kind + payload


def mp4(duration_ms, payload_size=4096):
    """An MP4 file whose movie header (mvhd) declares the duration in milliseconds."""
    matrix = struct.pack(">9I", 0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
    mvhd = struct.pack(">B3xIIII", 0, 0, 0, 1000, duration_ms) + struct.pack(">IH10x", 0x10000, 0x100) \
        + matrix + bytes(24) + struct.pack(">I", 2)
    return box(b"ftyp", b"isom" + struct.pack(">I", 512) + b"isomiso2mp41") \
        + box(b"moov", box(b"mvhd", mvhd)) + box(b"mdat", bytes(payload_size))


def png(color, width=64, height=36):
    """A solid-colour PNG; color is 'rrggbb'."""
    pixel = bytes.fromhex(color)
    raw = b"".join(b"\0" + pixel * width for _ in range(height))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)) \
        + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


def matches(item, condition):
    """One filter condition: "field:$in:value" (the field holds or equals the value),
    "field:$regex:pattern", or "field:value" (equal)."""
    field, _, rest = condition.partition(":")
    value = item.get(field)
    if rest.startswith("$in:"):
        wanted = rest[4:]
        return wanted in value if isinstance(value, list) else str(value) == wanted
    if rest.startswith("$regex:"):
        return value is not None and re.search(rest[7:], str(value)) is not None
    return str(value) == rest


def page(items, query, default_size=20):
    """The page that per_page and page (from 1) ask for, and the total."""
    size = int(query.get("per_page", default_size))
    number = max(1, int(query.get("page", 1)))
    return items[(number - 1) * size:number * size], len(items)


def sort_items(items, sort, key_default):
    if not sort:
        return items
    field = sort.lstrip("-")
    return sorted(items, key=lambda i: i.get(field, key_default), reverse=sort.startswith("-"))


def recipe(video_id):
    """The steps that turn a stream's scrambled signature into its signature, per video."""
    n = sum(map(ord, video_id))
    return ["r", "w%d" % (n % 7 + 1), "s%d" % (n % 3 + 1)]


def scramble(signature, steps, video_id):
    """The inverse of the recipe: what the stream carries as "s" instead of its signature."""
    text = list(signature)
    for step in reversed(steps):
        n = int(step[1:] or 0)
        if step[0] == "s":
            text = list(hashlib.md5(video_id.encode()).hexdigest()[:n]) + text
        elif step[0] == "w":
            i = n % len(text)
            text[0], text[i] = text[i], text[0]
        else:
            text.reverse()
    return "".join(text)


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.lock = threading.Lock()
        self.secret = os.urandom(16).hex()
        self.videos = {v["id"]: v for v in self.data["videos"]}
        self.profiles = {p["id"]: p for p in self.data["profiles"]}
        self.resources = [dict(r) for r in self.data["resources"]]
        self.reactions = {}
        self.watches = []
        self.comments = []
        for seed in self.data["comments"]:
            self.add_comment(seed["resourceid"], seed["owner"],
                             {"message": seed["message"], "emoji": seed["emoji"], "position": seed["position"]},
                             seed["created"])

    def add_comment(self, resource_id, owner, payload, created):
        profile = self.profiles[owner]
        comment = {"_id": "comment%d" % (len(self.comments) + 1), "resourceid": resource_id, "type": "comment",
                   "owner": {"id": owner, "displayName": profile["displayName"]}, "created": created, "payload": payload}
        self.comments.append(comment)
        return comment

    def signature(self, video_id, itag):
        return hashlib.sha1(("%s/%s/%s" % (self.secret, video_id, itag)).encode()).hexdigest()

    def comments_of(self, resource_id):
        return [c for c in self.comments if c["resourceid"] == resource_id]


class Handler(BaseHTTPRequestHandler):
    store = None

    def log_message(self, fmt, *args):
        pass

    def send(self, code, body, content_type="application/json", headers=None):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlparse(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = {k: v[-1] for k, v in parse_qs(url.query).items()}
        route = getattr(self, "get_" + parts[0].replace("-", "_"), None) if parts else None
        if route is None:
            return self.send(404, {"error": "not found"})
        route(parts[1:], query)

    def base(self):
        return "http://%s" % self.headers.get("Host")

    def read_json(self):
        length = int(self.headers.get("Content-Length", 0))
        try:
            return json.loads(self.rfile.read(length).decode("utf-8") or "{}")
        except ValueError:
            return None

    def do_POST(self):
        url = urlparse(self.path)
        parts = [unquote(p) for p in url.path.split("/") if p]
        body = self.read_json()
        if body is None:
            return self.send(400, {"error": "body is not JSON"})
        if len(parts) == 4 and parts[:2] == ["api", "resources"] and parts[3] in ("reactions", "sent"):
            return getattr(self, "post_" + parts[3])(parts[2], body)
        self.send(404, {"error": "not found"})

    def get_api(self, parts, query):
        parts = [unquote(p) for p in parts]
        if parts == ["resources"]:
            return self.get_resources(query)
        if len(parts) == 2 and parts[0] == "profiles":
            profile = self.store.profiles.get(parts[1])
            if profile is None:
                return self.send(404, {"error": "no such profile"})
            return self.send(200, {"id": profile["id"], "displayName": profile["displayName"]})
        if len(parts) == 3 and parts[0] == "resources" and parts[2] in ("reactions", "comments", "timeline"):
            return getattr(self, "get_resource_" + parts[2])(parts[1], query)
        self.send(404, {"error": "not found"})

    def get_resources(self, query):
        """The resource service: filter, search (q), sort, reaction counts, trending, fields, page."""
        with self.store.lock:
            items = [dict(r, icon=self.base() + "/images/%s.png" % r["_id"].split(":")[-1]) for r in self.store.resources]
            for item in items:
                counts = self.store.reactions.get(item["_id"], {})
                item["reactions"] = {tag: len(users) for tag, users in counts.items() if users}
        for condition in filter(None, query.get("filter", "").split(",")):
            items = [i for i in items if matches(i, condition)]
        if query.get("q"):
            items = [i for i in items if query["q"].lower() in i.get("title", "").lower()]
        if query.get("reactions"):
            tags = query["reactions"].split(",")
            items = [i for i in items if any(i["reactions"].get(t) for t in tags)]
        items = sort_items(items, query.get("sort"), 0)
        if query.get("trending") == "true":
            items = sorted(items, key=lambda i: sum(i["reactions"].values()), reverse=True)
        if query.get("fields"):
            keep = set(query["fields"].split(",")) | {"_id"}
            items = [{k: v for k, v in i.items() if k in keep} for i in items]
        shown, total = page(items, query)
        self.send(200, shown, headers={"X-Total-Count": str(total)})

    def get_resource_reactions(self, resource_id, query):
        user = query.get("user", "")
        with self.store.lock:
            counts = self.store.reactions.get(resource_id, {})
            summary = [{"tag": tag, "count": len(users), "selected": user in users}
                       for tag, users in sorted(counts.items()) if users]
        self.send(200, summary)

    def post_reactions(self, resource_id, body):
        tag, user = body.get("tag"), body.get("user")
        if not tag or not user:
            return self.send(400, {"error": "tag and user are needed"})
        with self.store.lock:
            users = self.store.reactions.setdefault(resource_id, {}).setdefault(tag, set())
            if body.get("active", True):
                users.add(user)
            else:
                users.discard(user)
            count = len(users)
        self.send(201, {"tag": tag, "count": count})

    def get_resource_comments(self, resource_id, query):
        with self.store.lock:
            comments = sort_items(self.store.comments_of(resource_id), query.get("sort"), 0)
        shown, total = page(comments, query)
        self.send(200, shown, headers={"X-Total-Count": str(total)})

    def get_resource_timeline(self, resource_id, query):
        """The comments grouped by the interval their playback position falls in, newest first."""
        interval = max(1, int(query.get("interval", 5000)))
        with self.store.lock:
            comments = self.store.comments_of(resource_id)
        if query.get("filter"):
            comments = [c for c in comments if all(matches(c, cond) for cond in query["filter"].split(","))]
        groups = {}
        for comment in sorted(comments, key=lambda c: c["created"], reverse=True):
            groups.setdefault(int(comment["payload"].get("position", 0)) // interval, []).append(comment)
        intervals = [{"index": index, "count": len(items), "items": items} for index, items in sorted(groups.items())]
        self.send(200, {"total": len(comments), "intervals": intervals})

    def post_sent(self, resource_id, body):
        """A sent resource: a comment is stored under the resource, a watch time is recorded."""
        payload = body.get("payload") or {}
        with self.store.lock:
            if body.get("type") == "comments":
                if body.get("user") not in self.store.profiles or not payload.get("message"):
                    return self.send(400, {"error": "a comment needs a known user and a message"})
                stored = self.store.add_comment(resource_id, body["user"], payload, int(time.time() * 1000))
            elif body.get("type") == "stop-watch":
                stored = {"resourceid": resource_id, "user": body.get("user"), "viewtime": payload.get("viewtime")}
                self.store.watches.append(stored)
            else:
                return self.send(400, {"error": "unknown type"})
        self.send(201, stored)

    def get_users(self, parts, query):
        """/users/<id>/avatar: the profile's picture."""
        profile = self.store.profiles.get(parts[0]) if len(parts) == 2 and parts[1] == "avatar" else None
        if profile is None:
            return self.send(404, {"error": "no such user"})
        self.send(200, png(profile["color"], 48, 48), "image/png")

    def get_images(self, parts, query):
        """/images/<id>.png: a channel's or video's thumbnail."""
        name = parts[0].rsplit(".", 1)[0] if parts else ""
        item = self.store.videos.get(name) or next((c for c in self.store.data["channels"] if c["id"] == name), None)
        if item is None:
            return self.send(404, {"error": "no such image"})
        self.send(200, png(item["color"]), "image/png")

    def get_youtube(self, parts, query):
        """The Data API: /youtube/v3/subscriptions (a user's channels) and /youtube/v3/search."""
        count = int(query.get("maxResults", 5))
        if parts == ["v3", "subscriptions"]:
            user = self.store.data["users"].get(query.get("channelId"))
            if user is None:
                return self.send(404, {"error": {"message": "no such user"}})
            channels = [c for c in self.store.data["channels"] if c["id"] in user["channels"]][:count]
            items = [{"snippet": {"title": c["title"], "resourceId": {"channelId": c["id"]},
                                  "thumbnails": {"default": {"url": self.base() + "/images/%s.png" % c["id"]}}}}
                     for c in channels]
            return self.send(200, {"items": items, "pageInfo": {"totalResults": len(channels)}})
        if parts == ["v3", "search"]:
            videos = self.store.data["videos"]
            if query.get("channelId"):
                videos = [v for v in videos if v["channelId"] == query["channelId"]]
            words = query.get("q", "").lower().split()
            videos = [v for v in videos if all(w in v["title"].lower() for w in words)]
            for param in ("videoDimension", "videoProjection"):
                if query.get(param):
                    videos = [v for v in videos if query[param] in v["metaTags"]]
            items = [{"id": {"kind": "youtube#video", "videoId": v["id"]},
                      "snippet": {"title": v["title"], "channelId": v["channelId"],
                                  "thumbnails": {"default": {"url": self.base() + "/images/%s.png" % v["id"]}}}}
                     for v in videos[:count]]
            return self.send(200, {"items": items, "pageInfo": {"totalResults": len(videos)}})
        self.send(404, {"error": {"message": "not found"}})

    def get_get_video_info(self, parts, query):
        """The streams of a video as url-encoded entries; signed ones carry their signature,
        the others the scrambled signature "s"."""
        video_id = query.get("video_id", "")
        video = self.store.videos.get(video_id)
        if video is None:
            return self.send(200, urlencode({"status": "fail", "reason": "This video is unavailable"}).encode(),
                             "application/x-www-form-urlencoded")
        muxed, adaptive = [], []
        for stream in self.store.data["streams"]:
            url = "%s/media/%s/%s" % (self.base(), video_id, stream["itag"])
            signature = self.store.signature(video_id, stream["itag"])
            fields = {k: stream[k] for k in ("itag", "size", "quality", "fps", "type") if k in stream}
            if stream.get("signed"):
                fields["url"] = url + "?signature=" + signature
            else:
                fields["url"] = url + "?s=" + scramble(signature, recipe(video_id), video_id)
            entry = urlencode(fields)
            (adaptive if stream.get("videoOnly") or stream.get("audio") else muxed).append(entry)
        info = {"status": "ok", "video_id": video_id, "title": video["title"],
                "length_seconds": video["durationMs"] // 1000,
                "url_encoded_fmt_stream_map": ",".join(muxed), "adaptive_fmts": ",".join(adaptive)}
        self.send(200, urlencode(info).encode(), "application/x-www-form-urlencoded")

    def get_player(self, parts, query):
        """The player's recipe for a video's scrambled signatures."""
        if query.get("video_id") not in self.store.videos:
            return self.send(404, {"error": "no such video"})
        self.send(200, {"recipe": ",".join(recipe(query["video_id"]))})

    def get_media(self, parts, query):
        """/media/<videoId>/<itag>?signature=...: the stream's file, as long as the video. A
        missing or wrong signature is refused."""
        video = self.store.videos.get(parts[0]) if len(parts) == 2 else None
        itag = parts[1].split(".")[0] if video else ""
        if video is None or not any(str(s["itag"]) == itag for s in self.store.data["streams"]):
            return self.send(404, {"error": "no such stream"})
        if query.get("signature") != self.store.signature(parts[0], itag):
            return self.send(403, {"error": "bad signature"})
        self.send(200, mp4(video["durationMs"]), "video/mp4")


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--catalogue", default=os.path.join(HERE, "catalogue.json"))
    args = parser.parse_args()
    Handler.store = Store(args.catalogue)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("stand-in server on http://127.0.0.1:%d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
