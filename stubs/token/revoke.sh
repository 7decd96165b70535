#!/bin/bash
# Test stand-in for the CA revoking the token's certificate: marks the user certificate
# revoked in the intermediate CA's index and regenerates its CRL. A running OCSP responder
# (ca-server.sh) re-reads the index and answers "revoked" from then on.
# make-token.sh makes a fresh, unrevoked token again.
#
# Usage: revoke.sh [cert.pem]   (default: the user certificate)
# Env: TOKEN_WORK (default stubs/token/work).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WORK=${TOKEN_WORK:-$HERE/work}
I=$WORK/ca/int
CERT=${1:-$WORK/ca/user/cert.pem}

openssl ca -batch -config "$I/ca.cnf" -revoke "$CERT" -crl_reason keyCompromise
openssl ca -batch -config "$I/ca.cnf" -gencrl -crlexts crl_ext -out "$I/crl.pem" 2>/dev/null
openssl crl -in "$I/crl.pem" -outform DER -out "$WORK/www/dsc-test-sub-ca.crl"
