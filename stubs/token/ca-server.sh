#!/bin/bash
# Test stand-in for the CA's OCSP responder and CRL server, on 127.0.0.1 only:
# ocsp-responder.py lets `openssl ocsp` answer for the intermediate CA's certificates
# (signed with its key) and, on a second port, for the root's, python3's http.server serves
# the CRLs. Run make-token.sh first.
#
# Usage: ca-server.sh [start|stop]   (start stops running ones first)
# Env: TOKEN_WORK (default stubs/token/work), OCSP_PORT (2560), ROOT_OCSP_PORT (2561),
# CRL_PORT (2580). Pids and logs: $TOKEN_WORK/{ocsp,ocsp-root,crl}.{pid,log}
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WORK=${TOKEN_WORK:-$HERE/work}
OCSP_PORT=${OCSP_PORT:-2560}
ROOT_OCSP_PORT=${ROOT_OCSP_PORT:-2561}
CRL_PORT=${CRL_PORT:-2580}
I=$WORK/ca/int

stop() {
	local f pid
	for f in "$WORK/ocsp.pid" "$WORK/ocsp-root.pid" "$WORK/crl.pid"; do
		[ -f "$f" ] || continue
		pid=$(cat "$f")
		kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
		rm -f "$f"
	done
}

# wait_up <name> <command that succeeds once the server answers>
wait_up() {
	local name=$1 i
	shift
	for i in $(seq 50); do
		"$@" >/dev/null 2>&1 && return 0
		sleep 0.2
	done
	echo "$name did not start, see $WORK/$name.log" >&2
	return 1
}

case "${1:-start}" in
stop)
	stop
	;;
start)
	[ -f "$I/index.txt" ] || { echo "no CA in $WORK: run make-token.sh first" >&2; exit 1; }
	stop
	nohup python3 "$HERE/ocsp-responder.py" "$OCSP_PORT" "$I" >"$WORK/ocsp.log" 2>&1 </dev/null &
	echo $! > "$WORK/ocsp.pid"
	nohup python3 "$HERE/ocsp-responder.py" "$ROOT_OCSP_PORT" "$WORK/ca/root" >"$WORK/ocsp-root.log" 2>&1 </dev/null &
	echo $! > "$WORK/ocsp-root.pid"
	nohup python3 -m http.server "$CRL_PORT" --bind 127.0.0.1 --directory "$WORK/www" \
		>"$WORK/crl.log" 2>&1 </dev/null &
	echo $! > "$WORK/crl.pid"
	wait_up ocsp openssl ocsp -issuer "$I/cert.pem" -cert "$WORK/ca/user/cert.pem" \
		-url "http://127.0.0.1:$OCSP_PORT" -CAfile "$WORK/ca/root/cert.pem"
	wait_up ocsp-root openssl ocsp -issuer "$WORK/ca/root/cert.pem" -cert "$I/cert.pem" \
		-url "http://127.0.0.1:$ROOT_OCSP_PORT" -CAfile "$WORK/ca/root/cert.pem"
	wait_up crl curl -sf -o /dev/null "http://127.0.0.1:$CRL_PORT/dsc-test-sub-ca.crl"
	echo "OCSP http://127.0.0.1:$OCSP_PORT (pid $(cat "$WORK/ocsp.pid")), :$ROOT_OCSP_PORT (pid $(cat "$WORK/ocsp-root.pid")), CRL http://127.0.0.1:$CRL_PORT/ (pid $(cat "$WORK/crl.pid"))"
	;;
*)
	echo "usage: $0 [start|stop]" >&2
	exit 2
	;;
esac
