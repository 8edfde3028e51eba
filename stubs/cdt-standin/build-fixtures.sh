#!/usr/bin/env bash
# Builds the FreeRTOS-shaped target images of device/freertos_device.c into the folder given.
set -eu
cd "$(dirname "$0")"
out=${1:-target/fixtures}
mkdir -p "$out"
cc="gcc -g -O0 -no-pie -fno-pie device/freertos_device.c"
$cc -o "$out/freertos_heap4"
$cc -DHEAP5 -o "$out/freertos_heap5"
$cc -DNO_FREERTOS -o "$out/no_freertos"
