/*
 * Copies raw resources into the app's private files directory, skipping the copy when the
 * installed file's version and count fields pass a comparison. extractFile and extractDb follow
 * the same path. If the target exists and is readable, each reads a header from it and from the
 * resource, decodes two little-endian shorts from each and returns true early when the comparison
 * passes. Otherwise, including after any exception while reading headers, the resource is streamed
 * over the file in 1024-byte chunks. The two methods differ only in header size, field positions
 * and the comparison rule.
 */
package com.quanorix.emsw.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Extracts file from res/raw directory
 */
public class FileExtractor {
    private final Context context;

    public FileExtractor(final Context context) {
        this.context = context;
    }

    /**
     * Extracts file from res/raw directory to internal storage, unless the installed copy is up to date.
     * 
     * @param resId
     *            resource to be extracted
     * @param fileName
     *            file name to write
     * @return true - when successfully extracted or already up to date, otherwise false
     */
    public boolean extractFile(final int resId, final String fileName) {
        // This is the file openFileInput and openFileOutput resolve fileName to; it is checked
        // only to decide whether a version comparison can be attempted.
        final File exist = new File(this.context.getFilesDir(), fileName);

        if (exist.exists() && exist.canRead()) {
            try {
                final byte[] headerBuffer = new byte[512];
                final InputStream is = this.context.openFileInput(fileName);
                short previousVerisionShort;
                short previousCountShort;

                try {
                    // A header shorter than 512 bytes leaves both version and count at 0 for this
                    // side.
                    if (is.read(headerBuffer, 0, 512) == 512) {
                        // reversed order caused by Endianity and Java asking for
                        // Big Endian
                        final ByteBuffer b = ByteBuffer.allocate(2);
                        // Byte 188 is the low byte and byte 189 the high byte of a short, and
                        // adding 128 gives the base offset for the fields below. If base + 71
                        // falls outside the 512-byte header, the array access throws and the
                        // generic catch leads to a fresh extraction.
                        b.put(headerBuffer[189]);
                        b.put(headerBuffer[188]);

                        // offset of the signature version data
                        final int signaturesOffset = b.getShort(0) + 128;

                        final ByteBuffer b2 = ByteBuffer.allocate(2);
                        final int ver1offset = 68;
                        // The version is the little-endian short at base + 68 and 69. The count
                        // below is the one at base + 70 and 71, read through indexes +2 and +3.
                        b2.put(headerBuffer[signaturesOffset + ver1offset + 1]);
                        b2.put(headerBuffer[signaturesOffset + ver1offset]);
                        previousVerisionShort = b2.getShort(0);

                        final ByteBuffer b3 = ByteBuffer.allocate(3);
                        final int ver3offset = 68;
                        b3.put(headerBuffer[signaturesOffset + ver3offset + 3]);
                        b3.put(headerBuffer[signaturesOffset + ver3offset + 2]);
                        previousCountShort = b3.getShort(0);
                    } else {
                        previousCountShort = 0;
                        previousVerisionShort = 0;
                    }
                } finally {
                    is.close();
                }

                // open embedded resource
                final InputStream res = this.context.getResources().openRawResource(resId);
                short embeddedVerisionShort;
                short signatureCountShort;

                try {
                    // The resource header is decoded exactly like the installed one and reuses
                    // headerBuffer.
                    if (res.read(headerBuffer, 0, 512) == 512) {
                        // reversed order caused by Endianity and Java asking for
                        // Big Endian
                        final ByteBuffer b = ByteBuffer.allocate(2);
                        b.put(headerBuffer[189]);
                        b.put(headerBuffer[188]);

                        // offset of the signature version data
                        final int signaturesOffset = b.getShort(0) + 128;

                        final ByteBuffer b2 = ByteBuffer.allocate(2);
                        final int ver1offset = 68;
                        b2.put(headerBuffer[signaturesOffset + ver1offset + 1]);
                        b2.put(headerBuffer[signaturesOffset + ver1offset]);
                        embeddedVerisionShort = b2.getShort(0);

                        final ByteBuffer b3 = ByteBuffer.allocate(3);
                        final int ver3offset = 68;
                        b3.put(headerBuffer[signaturesOffset + ver3offset + 3]);
                        b3.put(headerBuffer[signaturesOffset + ver3offset + 2]);
                        signatureCountShort = b3.getShort(0);
                    } else {
                        signatureCountShort = 0;
                        embeddedVerisionShort = 0;
                    }
                } finally {
                    res.close();
                }

                // The installed file is kept only when both versions match and its count is at
                // least the resource's. Installed version 5 with count 10 against resource version
                // 5 with count 12 fails 10 >= 12, so the file is replaced. Any version difference,
                // higher or lower, also replaces it.
                if (previousVerisionShort == embeddedVerisionShort
                        && previousCountShort >= signatureCountShort) {
                    return true;
                }
            } catch (final FileNotFoundException e) {
                // Read failures are only logged, and control falls through to re-extraction.
                Log.i("Ems", " extractFile: FileNotFoundException");
            } catch (final IOException e) {
                Log.i("Ems", " extractFile: IOException");
            } catch (final Exception e) {
                Log.i("Ems", " extractFile: Exception");
            }
        }

        // Reached when the file is missing or unreadable, fails the comparison, or its header
        // could not be decoded.
        try {
            // open embedded resource
            final InputStream ins = this.context.getResources().openRawResource(resId);
            try {
                final byte[] buffer = new byte[1024];
                int length;

                // override file & extract
                final OutputStream outs = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    // read returns -1 at the end of the resource, and each write covers only the
                    // bytes actually read.
                    while ((length = ins.read(buffer, 0, buffer.length)) != -1) {
                        outs.write(buffer, 0, length);
                    }
                } finally {
                    outs.close();
                }
            } finally {
                ins.close();
            }
        } catch (final FileNotFoundException e) {
            Log.i("Ems", " extractFile: FileNotFoundException2");
            return false;
        } catch (final IOException e) {
            Log.i("Ems", " extractFile: IOException2");
            return false;
        } catch (final Exception e) {
            Log.i("Ems", " extractFile: Exception2");
            return false;
        }

        return true;
    }

    /**
     * Compares and extracts sqlite database to internal storage, if needed .
     * 
     * @param resId
     *            resource to be extracted
     * @param fileName
     *            file name to write
     * @return true - when successfully extracted or already up to date, otherwise false
     */
    public boolean extractDb(final int resId, final String fileName) {
        final File exist = new File(this.context.getFilesDir(), fileName);

        if (exist.exists() && exist.canRead()) {
            try {
                // Read first 10 bytes for version info
                final byte[] signatureDatabaseInfo = new byte[10];
                final InputStream is = this.context.openFileInput(fileName);
                short previousVerisionShort;
                short previousCountShort;

                // The version is the little-endian short at bytes 4 and 5 and the count is the one
                // at bytes 6 and 7. A file shorter than 10 bytes gives 0 for both.
                if (is.read(signatureDatabaseInfo, 0, 10) == 10) {
                    // reversed order caused by Endianity and Java asking for Big Endian
                    final ByteBuffer b2 = ByteBuffer.allocate(2);
                    final int ver1offset = 4;

                    b2.put(signatureDatabaseInfo[ver1offset + 1]);
                    b2.put(signatureDatabaseInfo[ver1offset]);
                    previousVerisionShort = b2.getShort(0);

                    final ByteBuffer b3 = ByteBuffer.allocate(3);
                    final int ver3offset = 6;

                    b3.put(signatureDatabaseInfo[ver3offset + 1]);
                    b3.put(signatureDatabaseInfo[ver3offset]);
                    previousCountShort = b3.getShort(0);
                } else {
                    previousVerisionShort = 0;
                    previousCountShort = 0;
                }
                is.close();

                // open embedded resource
                final InputStream res = this.context.getResources().openRawResource(resId);
                short embeddedVerisionShort;
                short signatureCountShort;

                if (res.read(signatureDatabaseInfo, 0, 10) == 10) {
                    // reversed order caused by Endianity and Java asking for Big Endian
                    final ByteBuffer b2 = ByteBuffer.allocate(2);
                    final int ver1offset = 4;
                    b2.put(signatureDatabaseInfo[ver1offset + 1]);
                    b2.put(signatureDatabaseInfo[ver1offset]);
                    embeddedVerisionShort = b2.getShort(0);

                    final ByteBuffer b3 = ByteBuffer.allocate(3);
                    final int ver3offset = 6;
                    b3.put(signatureDatabaseInfo[ver3offset + 1]);
                    b3.put(signatureDatabaseInfo[ver3offset]);
                    signatureCountShort = b3.getShort(0);
                } else {
                    embeddedVerisionShort = 0;
                    signatureCountShort = 0;
                }
                res.close();

                // && binds tighter than ||, so the file is kept if its version is newer, or if the
                // counts match and its version is not older. Installed version 4 with count 7
                // against resource version 3 with count 9 is kept. Installed version 3 with count
                // 7 against resource version 3 with count 8 is replaced, because neither part
                // holds.
                if (previousVerisionShort > embeddedVerisionShort || previousCountShort == signatureCountShort
                        && previousVerisionShort >= embeddedVerisionShort) {
                    return true;
                }
            } catch (final FileNotFoundException e) {
                Log.i("Ems", " extractDb: FileNotFoundException");
            } catch (final IOException e) {
                Log.i("Ems", " extractDb: IOException");
            } catch (final Exception e) {
                Log.i("Ems", " extractDb: Exception");
            }
        }

        // Same overwriting copy as in extractFile; it returns true only if the whole resource was
        // written without an exception.
        try {
            // open embedded resource
            final InputStream ins = this.context.getResources().openRawResource(resId);
            try {
                final byte[] buffer = new byte[1024];
                int length;

                // override file & extract
                final OutputStream outs = this.context.openFileOutput(fileName, Context.MODE_PRIVATE);
                try {
                    while ((length = ins.read(buffer, 0, buffer.length)) != -1) {
                        outs.write(buffer, 0, length);
                    }
                } finally {
                    outs.close();
                }
            } finally {
                ins.close();
            }
        } catch (final FileNotFoundException e) {
            Log.i("Ems", " extractDb: FileNotFoundException2");
            return false;
        } catch (final IOException e) {
            Log.i("Ems", " extractDb: IOException2");
            return false;
        } catch (final Exception e) {
            Log.i("Ems", " extractDb: Exception2");
            return false;
        }

        return true;
    }
}
