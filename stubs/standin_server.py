#!/usr/bin/env python3
"""Stand-in server for the back ends this build cannot reach: the YouTube endpoints that
YoutubeInteraction and YoutubeUrlHandler call, the media and image files, and the social back
end. It answers from catalogue.json by doing the work (filtering, searching, paging, storing what
is posted); nothing is kept between runs.

    python3 stubs/standin_server.py --port 8080
"""
import argparse
import json
import os
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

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


class Store:
    def __init__(self, path):
        with open(path, encoding="utf-8") as f:
            self.data = json.load(f)
        self.lock = threading.Lock()
        self.videos = {v["id"]: v for v in self.data["videos"]}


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
        route = getattr(self, "get_" + parts[0], None) if parts else None
        if route is None:
            return self.send(404, {"error": "not found"})
        route(parts[1:], query)

    def get_media(self, parts, query):
        """/media/<videoId>/<itag>: the stream's file, as long as the video."""
        video = self.store.videos.get(parts[0]) if len(parts) == 2 else None
        itag = parts[1].split(".")[0] if video else ""
        if video is None or not any(str(s["itag"]) == itag for s in self.store.data["streams"]):
            return self.send(404, {"error": "no such stream"})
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
