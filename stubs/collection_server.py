#!/usr/bin/env python3
"""Stand-in for the collection server, which can't be had here (standard library only).

Accepts the report batches that SendRequestManager POSTs to /report, a JSON body
{"deviceId": "...", "reports": [{"id", "type", "timestamp", "data"}, ...]}, appends each report
as one JSON line (with the device id) to the output file, and answers {"accepted": n}.
Any other path is answered 404, and a body that is not such a batch 400.

    python3 stubs/collection_server.py PORT OUTPUT_FILE

Port 0 takes a free port; the first line printed is the address to store as the report URL.
"""
import json
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

lock = threading.Lock()


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/report":
            return self.answer(404, {"error": "unknown path"})
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
            device = body["deviceId"]
            reports = body["reports"]
            lines = [json.dumps(dict(report, deviceId=device), ensure_ascii=False) for report in reports]
        except (ValueError, KeyError, TypeError) as error:
            return self.answer(400, {"error": str(error)})
        with lock, open(self.server.output, "a", encoding="utf-8") as out:
            out.writelines(line + "\n" for line in lines)
        self.answer(200, {"accepted": len(lines)})

    def answer(self, status, content):
        data = json.dumps(content).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


def main():
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.output = sys.argv[2]
    print("http://127.0.0.1:%d/report" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
