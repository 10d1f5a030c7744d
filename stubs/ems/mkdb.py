#!/usr/bin/env python3
"""Writes the stand-in engine's signature database, src/main/res/raw/esetav_ad.smp.

Layout (little-endian), as stubs/ems/ems.c reads it: b"EMSD", u16 version at 4, u16 record
count at 6, u16 major at 8, u32 CRC-32 of the body at 10; the body from 14 has one line per
record, "<S|H> <name> <hex pattern>\\n" (H: used only with heuristics on). Patterns are kept in
hex so the database file holds none of them in plain form.
Run from the repository root: python3 stubs/ems/mkdb.py
"""
import struct, sys, zlib

MAJOR, VERSION = 1, 1

# The standard antivirus test file (EICAR), joined from parts so this source doesn't hold it whole.
EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-" + "TEST-FILE!$H+H*"

RECORDS = [
    ("S", "EICAR-Test-File", EICAR),
    ("S", "StandIn.TestSample.A", "EMS-STANDIN-TEST-SAMPLE-A"),
    ("S", "StandIn.TestSample.B", "EMS-STANDIN-TEST-SAMPLE-B"),
    ("H", "StandIn.Heuristic.Sample", "EMS-STANDIN-HEURISTIC-SAMPLE"),
]

body = b"".join(("%s %s %s\n" % (k, n, p.encode().hex())).encode() for k, n, p in RECORDS)
head = b"EMSD" + struct.pack("<HHHI", VERSION, len(RECORDS), MAJOR, zlib.crc32(body))
out = sys.argv[1] if len(sys.argv) > 1 else "src/main/res/raw/esetav_ad.smp"
with open(out, "wb") as f:
    f.write(head + body)
