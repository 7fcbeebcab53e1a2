#!/usr/bin/env bash
# Stand-in for the IMAP server: GreenMail's standalone server from Maven Central, on 127.0.0.1,
# one account (default user@localhost, password secret): IMAPS on 3993, SMTP on 3025 to deliver mail.
# Usage: bash stubs/greenmail.sh [address password]
set -e
v=2.1.13
mvn -B -q dependency:get -Dartifact=com.icegreen:greenmail-standalone:$v
exec java -Dgreenmail.setup.test.imaps -Dgreenmail.setup.test.smtp -Dgreenmail.hostname=127.0.0.1 \
	-Dgreenmail.users="${1:-user@localhost}:${2:-secret}" -Dgreenmail.users.login=email \
	-jar ~/.m2/repository/com/icegreen/greenmail-standalone/$v/greenmail-standalone-$v.jar
