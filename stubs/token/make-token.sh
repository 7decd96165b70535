#!/bin/bash
# Test stand-in for the USB crypto token: a SoftHSM token holding a test CA chain
# (root CA, intermediate CA, user certificate with its private key).
# Also leaves the CA files (keys, index.txt, CRLs) for ca-server.sh / revoke.sh.
#
# Env: TOKEN_WORK (work dir, default stubs/token/work; wiped and remade),
#      OCSP_PORT (default 2560), ROOT_OCSP_PORT (default 2561), CRL_PORT (default 2580).
# After it: export SOFTHSM2_CONF=$TOKEN_WORK/softhsm2.conf (also in $TOKEN_WORK/token.env).
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
WORK=${TOKEN_WORK:-$HERE/work}
OCSP_PORT=${OCSP_PORT:-2560}
ROOT_OCSP_PORT=${ROOT_OCSP_PORT:-2561}
CRL_PORT=${CRL_PORT:-2580}
MODULE=/usr/lib/softhsm/libsofthsm2.so
LABEL=dsc-test
PIN=123456
SO_PIN=12345678
KEY_LABEL=dsc-user

[ -e "$MODULE" ] || { echo "missing $MODULE: apt-get install -y softhsm2 opensc openssl" >&2; exit 1; }

# servers of an earlier run would point at files we are about to wipe
[ -d "$WORK" ] && TOKEN_WORK=$WORK "$HERE/ca-server.sh" stop || true
rm -rf "$WORK"
mkdir -p "$WORK/tokens" "$WORK/www"
WORK=$(cd "$WORK" && pwd)

cat > "$WORK/softhsm2.conf" <<CONF
directories.tokendir = $WORK/tokens
objectstore.backend = file
log.level = ERROR
slots.removable = false
CONF
export SOFTHSM2_CONF=$WORK/softhsm2.conf

# start = yesterday, end = start + 2 years (root/intermediate + 5 years)
START=$(date -u -d yesterday +%Y%m%d%H%M%SZ)
END_USER=$(date -u -d 'yesterday +2 years' +%Y%m%d%H%M%SZ)
END_CA=$(date -u -d 'yesterday +5 years' +%Y%m%d%H%M%SZ)

# one CA directory (root or int) with its openssl ca config
make_ca_dir() {
	local d=$WORK/ca/$1
	mkdir -p "$d/newcerts"
	touch "$d/index.txt"
	echo "$2" > "$d/serial"
	echo 01 > "$d/crlnumber"
	cat > "$d/ca.cnf" <<CONF
[ ca ]
default_ca = CA_default
[ CA_default ]
dir = $d
database = \$dir/index.txt
new_certs_dir = \$dir/newcerts
serial = \$dir/serial
crlnumber = \$dir/crlnumber
certificate = \$dir/cert.pem
private_key = \$dir/key.pem
default_md = sha256
default_crl_days = 30
unique_subject = no
copy_extensions = none
policy = policy_any
[ policy_any ]
countryName = optional
organizationName = optional
commonName = supplied
[ v3_root ]
basicConstraints = critical,CA:true
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
crlDistributionPoints = URI:http://127.0.0.1:$CRL_PORT/dsc-test-root-ca.crl
[ v3_int ]
basicConstraints = critical,CA:true,pathlen:0
keyUsage = critical,keyCertSign,cRLSign
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
crlDistributionPoints = URI:http://127.0.0.1:$CRL_PORT/dsc-test-root-ca.crl
authorityInfoAccess = OCSP;URI:http://127.0.0.1:$ROOT_OCSP_PORT
[ v3_user ]
basicConstraints = critical,CA:false
keyUsage = critical,digitalSignature,nonRepudiation
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid:always
crlDistributionPoints = URI:http://127.0.0.1:$CRL_PORT/dsc-test-sub-ca.crl
authorityInfoAccess = OCSP;URI:http://127.0.0.1:$OCSP_PORT
[ crl_ext ]
authorityKeyIdentifier = keyid:always
CONF
}

# issue <ca dir> <csr> <out> <extension section> <end date> [extra openssl ca args]
issue() {
	local ca=$WORK/ca/$1 csr=$2 out=$3 ext=$4 end=$5
	shift 5
	openssl ca -batch -notext -config "$ca/ca.cnf" -in "$csr" -out "$out" \
		-extensions "$ext" -startdate "$START" -enddate "$end" "$@" 2>/dev/null
}

make_ca_dir root 01
make_ca_dir int 1000
R=$WORK/ca/root I=$WORK/ca/int U=$WORK/ca/user
mkdir -p "$U"

openssl genrsa -out "$R/key.pem" 2048 2>/dev/null
openssl req -new -key "$R/key.pem" -subj "/C=IN/O=DSC Test/CN=DSC Test Root CA" -out "$R/req.pem"
issue root "$R/req.pem" "$R/cert.pem" v3_root "$END_CA" -selfsign -keyfile "$R/key.pem"

openssl genrsa -out "$I/key.pem" 2048 2>/dev/null
openssl req -new -key "$I/key.pem" -subj "/C=IN/O=DSC Test/CN=DSC Test Sub CA" -out "$I/req.pem"
issue root "$I/req.pem" "$I/cert.pem" v3_int "$END_CA"

openssl genrsa -out "$U/key.pem" 2048 2>/dev/null
openssl req -new -key "$U/key.pem" -subj "/C=IN/O=DSC Test/CN=DSC Test User" -out "$U/req.pem"
issue int "$U/req.pem" "$U/cert.pem" v3_user "$END_USER"

# CRLs (DER) served by ca-server.sh; revoke.sh regenerates the intermediate's one
openssl ca -batch -config "$R/ca.cnf" -gencrl -crlexts crl_ext -out "$R/crl.pem" 2>/dev/null
openssl ca -batch -config "$I/ca.cnf" -gencrl -crlexts crl_ext -out "$I/crl.pem" 2>/dev/null
openssl crl -in "$R/crl.pem" -outform DER -out "$WORK/www/dsc-test-root-ca.crl"
openssl crl -in "$I/crl.pem" -outform DER -out "$WORK/www/dsc-test-sub-ca.crl"

# the token: user key pair + certificate under one CKA_ID/label, CA certificates beside
softhsm2-util --init-token --free --label "$LABEL" --pin "$PIN" --so-pin "$SO_PIN" >/dev/null
openssl pkcs8 -topk8 -nocrypt -in "$U/key.pem" -out "$U/key.p8"
softhsm2-util --import "$U/key.p8" --token "$LABEL" --label "$KEY_LABEL" --id 01 --pin "$PIN" >/dev/null
write_cert() {
	openssl x509 -in "$1" -outform DER -out "$1.der"
	pkcs11-tool --module "$MODULE" --token-label "$LABEL" --login --pin "$PIN" \
		--write-object "$1.der" --type cert --id "$2" --label "$3" >/dev/null
}
write_cert "$U/cert.pem" 01 "$KEY_LABEL"
write_cert "$I/cert.pem" 02 dsc-test-sub-ca
write_cert "$R/cert.pem" 03 dsc-test-root-ca

cat > "$WORK/token.env" <<ENV
export SOFTHSM2_CONF=$WORK/softhsm2.conf
export TOKEN_WORK=$WORK
export OCSP_PORT=$OCSP_PORT
export ROOT_OCSP_PORT=$ROOT_OCSP_PORT
export CRL_PORT=$CRL_PORT
ENV

SERIAL=$(openssl x509 -in "$U/cert.pem" -noout -serial | cut -d= -f2)
cat <<INFO
token made in $WORK
  SOFTHSM2_CONF=$WORK/softhsm2.conf   (or: source $WORK/token.env)
  module      $MODULE
  token label $LABEL   user PIN $PIN   SO PIN $SO_PIN
  key/cert    label $KEY_LABEL, id 01, serial 0x$SERIAL ($((16#$SERIAL)))
  CA certs    $I/cert.pem (dsc-test-sub-ca), $R/cert.pem (dsc-test-root-ca)
  OCSP        http://127.0.0.1:$OCSP_PORT (sub CA's), http://127.0.0.1:$ROOT_OCSP_PORT (root's)
  CRLs        http://127.0.0.1:$CRL_PORT/dsc-test-sub-ca.crl, .../dsc-test-root-ca.crl
INFO
