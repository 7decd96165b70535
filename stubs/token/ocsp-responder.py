#!/usr/bin/env python3
# Test stand-in for the CA's OCSP responder: an HTTP server on 127.0.0.1 that hands each
# OCSP request (POST body, or GET /<url-encoded base64>) to `openssl ocsp`, which answers
# from the CA's index.txt, signed with the CA's key. Each request reads the index anew,
# so revoke.sh takes effect at once. (`openssl ocsp -port` would listen on every interface.)
# Started by ca-server.sh. Usage: ocsp-responder.py PORT CA_DIR (index.txt, cert.pem, key.pem)
import base64
import subprocess
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, HTTPServer

port, ca = int(sys.argv[1]), sys.argv[2]


class Handler(BaseHTTPRequestHandler):
	def answer(self, request):
		response = subprocess.run(["openssl", "ocsp", "-index", ca + "/index.txt",
				"-CA", ca + "/cert.pem", "-rsigner", ca + "/cert.pem", "-rkey", ca + "/key.pem",
				"-rmd", "sha256", "-nmin", "10", "-reqin", "-", "-respout", "-"],
				input=request, capture_output=True).stdout
		self.send_response(200 if response else 400)
		self.send_header("Content-Type", "application/ocsp-response")
		self.send_header("Content-Length", str(len(response)))
		self.end_headers()
		self.wfile.write(response)

	def do_POST(self):
		self.answer(self.rfile.read(int(self.headers.get("Content-Length", 0))))

	def do_GET(self):
		try:
			request = base64.b64decode(urllib.parse.unquote(self.path.lstrip("/")))
		except ValueError:
			request = b""
		self.answer(request)


HTTPServer(("127.0.0.1", port), Handler).serve_forever()
