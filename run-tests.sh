#!/usr/bin/env bash
# Builds the library and runs all tests against the stand-ins in stubs/: bash run-tests.sh
# Needs socat, Xvfb and a running MariaDB (root without a password); .ci/run installs the first two.
set -eu
cd "$(dirname "$0")"
top=$(pwd)
out="$top/target/stand-ins"
rm -rf "$out" && mkdir -p "$out"
pids=()
trap 'kill "${pids[@]}" 2>/dev/null || true; rm -f /dev/ttyUSB5[0-3]' EXIT

# MariaDB: the tests' own database and user (mysqldump and mysqlcheck need a non-empty password)
mariadb -uroot <<'SQL'
DROP DATABASE IF EXISTS bifra_test;
CREATE DATABASE bifra_test;
CREATE USER IF NOT EXISTS 'bifra_test'@'localhost' IDENTIFIED BY 'bifra_pass';
CREATE USER IF NOT EXISTS 'bifra_test'@'127.0.0.1' IDENTIFIED BY 'bifra_pass';
GRANT ALL ON bifra_test.* TO 'bifra_test'@'localhost';
GRANT ALL ON bifra_test.* TO 'bifra_test'@'127.0.0.1';
-- mysql_diagnose.check_database checks the mysql system database too
GRANT SELECT ON mysql.* TO 'bifra_test'@'localhost';
SQL

# Web services stand-in
java stubs/WebServices.java 8090 bifra_user bifra_pass stubs/www > "$out/webservices.log" 2>&1 &
pids+=($!)

# Serial devices: three printers with different status bytes and one queue display
start_device() {
    socat pty,raw,echo=0,link="$1" EXEC:"java stubs/SerialDevice.java $2" 2> "$out/socat-$(basename "$1").log" &
    pids+=($!)
}
start_device /dev/ttyUSB50 "printer 0x05 $out/ttyUSB50.bin"
start_device /dev/ttyUSB51 "printer 0x03 $out/ttyUSB51.bin"
start_device /dev/ttyUSB52 "printer 0x0C $out/ttyUSB52.bin"
start_device /dev/ttyUSB53 "display $out/ttyUSB53.bin"

# A display for the desktop jobs
Xvfb :99 -screen 0 1280x1024x24 -nolisten tcp > "$out/xvfb.log" 2>&1 &
pids+=($!)
export DISPLAY=:99

# Sound through the ALSA "file" stand-in; sudo through its stand-in
export ALSA_CONFIG_PATH="/usr/share/alsa/alsa.conf:$top/stubs/alsa-file.conf"
export BIFRA_SOUND_FILE="$out/sound.raw"
export SUDO_RECORD="$out/sudo_calls.txt"
export PATH="$top/stubs/bin:$PATH"

for i in $(seq 1 100); do
    if [ -e /dev/ttyUSB53 ] && (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null; then break; fi
    sleep 0.2
done

# jssc opens every /dev/ttyS* while listing ports: cover the machine's real one in a private
# mount namespace so no test reaches it.
unshare -m sh -c '[ ! -e /dev/ttyS0 ] || mount --bind /dev/null /dev/ttyS0; exec mvn -B verify "$@"' sh "$@"
