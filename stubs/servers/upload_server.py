#!/usr/bin/env python3
"""Stand-in for the log-upload server (the app's EXTURL setting).

The app posts its log there (AppLog.uploadLogHttpClient: the crash reporter, the 'o' menu command,
a corrected DTMF configuration). This stand-in stores each body it receives as a numbered file in
a folder and answers 200.

Usage: upload_server.py [PORT [FOLDER]]   (0 or none: any free port; folder default ./uploads);
prints "listening on PORT".
"""
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()


class UploadHandler(BaseHTTPRequestHandler):
    folder = "uploads"

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", "0")))
        with lock:
            os.makedirs(self.folder, exist_ok=True)
            name = os.path.join(self.folder, "upload-%d.txt" % (len(os.listdir(self.folder)) + 1))
            with open(name, "wb") as out:
                out.write(body)
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", "2")
        self.end_headers()
        self.wfile.write(b"OK")

    def log_message(self, fmt, *args):
        sys.stderr.write("upload stand-in: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    UploadHandler.folder = sys.argv[2] if len(sys.argv) > 2 else "uploads"
    server = ThreadingHTTPServer(("127.0.0.1", port), UploadHandler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
