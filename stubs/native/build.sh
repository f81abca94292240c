#!/bin/bash
# Builds the JNI stand-ins for this machine into target/native, the tests' java.library.path.
# $1: the JDK's home (for jni.h).
set -e
mkdir -p target/native
for n in ffmpeg ffmpegcmd securityenv; do
  gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" -o target/native/lib$n.so stubs/native/$n.c
done
