#!/usr/bin/env python3
"""Stand-in for the vendor's licence and configuration server.

It answers the two requests the app makes of it (ConfigManager): the licence and configuration
download (examplevendorgetAndroidconf.php) and the client registration
(helpers/clientregistration.php). A licence server is not rebuilt here: this one always refuses,
with "!" and a reason as text/html, which is how the real one says "not licensed". It also serves
as an HTTP proxy, so the app's requests to the vendor's host names reach it when the app's JVM
has http.proxyHost/http.proxyPort aimed at it.

Usage: licence_server.py [PORT]   (0 or none: any free port); prints "listening on PORT".
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit


class LicenceHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        imei = query.get("imei", ["unknown"])[0]
        if url.path.endswith("/examplevendorgetAndroidconf.php"):
            reason = "No licence found for device %s." % imei
        elif url.path.endswith("/helpers/clientregistration.php"):
            reason = "Registration refused for device %s: code %s is not valid." % (
                imei, query.get("id", [""])[0])
        else:
            self.send_error(404)
            return
        body = ("!" + reason).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "text/html")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("licence stand-in: " + (fmt % args) + "\n")


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), LicenceHandler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
