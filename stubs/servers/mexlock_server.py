#!/usr/bin/env python3
"""Stand-in for the MEX-lock server (the app's MEXLOCKURL setting).

The app posts lock=<0|1>&pw=<password>&imei=<id> (redial/HttpPostTask). This stand-in keeps the
lock state per device: with the right password it stores the requested state and answers
"OK,<lock>" as text/plain; with a wrong password it answers "Wrong password".

Usage: mexlock_server.py [PORT [PASSWORD]]   (0 or none: any free port; password default 1234);
prints "listening on PORT".
"""
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

lock = threading.Lock()
locks = {}


class LockHandler(BaseHTTPRequestHandler):
    password = "1234"

    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", "0"))).decode("utf-8"))
        state = form.get("lock", [""])[0]
        if form.get("pw", [""])[0] != self.password:
            reply = "Wrong password"
        elif state not in ("0", "1"):
            reply = "Bad lock value"
        else:
            with lock:
                locks[form.get("imei", [""])[0]] = state
            reply = "OK," + state
        body = reply.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("mex-lock stand-in: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    if len(sys.argv) > 2:
        LockHandler.password = sys.argv[2]
    server = ThreadingHTTPServer(("127.0.0.1", port), LockHandler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
