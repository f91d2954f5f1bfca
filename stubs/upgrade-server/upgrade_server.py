#!/usr/bin/env python3
"""STAND-IN for the maker's upgrade server: answers every GET with the JSON in a file.

Usage: python3 stubs/upgrade-server/upgrade_server.py [port] [reply.json]
The defaults are port 18360, which the app's upgrade_url setting names, and upgrade.json beside
this file. The file is read again for every request.
"""
import http.server
import os
import sys

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18360
REPLY = sys.argv[2] if len(sys.argv) > 2 else os.path.join(
    os.path.dirname(os.path.abspath(__file__)), "upgrade.json")


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        with open(REPLY, "rb") as f:
            body = f.read()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    http.server.HTTPServer(("localhost", PORT), Handler).serve_forever()
