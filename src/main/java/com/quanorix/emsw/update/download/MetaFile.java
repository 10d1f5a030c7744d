/*
 * Parses the text of an update metafile into an immutable record. The file is accepted only if a
 * line exactly equal to [MOBILEDB] appears and no recognised key line is malformed. Lines are
 * matched by key prefix and split on '=' into exactly two parts, and the first bad value stops
 * parsing with a null result. The file value becomes a download URL by one of three rules:
 * absolute, root-relative on the fixed host, or relative to the metafile's own URL. Only the
 * version and the update URL are exposed to callers.
 */
package com.quanorix.emsw.update.download;

import com.quanorix.emsw.LogFile;
import com.quanorix.emsw.library.Tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Date;

public class MetaFile {
    private final String platform;
    private final int version;
    private final int build;
    private final Date date;
    private final URL updateUrl;
    private final URL metaUrl;
    private final int size;

    private MetaFile(String platform, int version, int build, Date date, URL updateUrl, URL metaUrl, int size) {
        super();
        this.platform = platform;
        this.version = version;
        this.build = build;
        this.date = date;
        this.updateUrl = updateUrl;
        this.metaUrl = metaUrl;
        this.size = size;
    }

    public static MetaFile parse(byte[] metaFileContent, String metaFileUrl) {
        MetaFile result = null;

        // Null content gives a null result.
        if (metaFileContent != null) {
            // only granted once the [MOBILEDB] section marker has been seen
            boolean granted = false;
            String platform = "";
            String line = "";
            int version = -1;
            int build = -1;
            Date date = null;
            URL updateUrl = null;
            URL metaUrl = null;
            int size = -1;

            // The bytes are decoded with the platform default charset.
            BufferedReader fileReader = new BufferedReader(new StringReader(new String(metaFileContent)));
            try {
                // A malformed base URL throws MalformedURLException, which is an IOException, so
                // the catch below rejects the whole file.
                metaUrl = new URL(metaFileUrl);
                while ((line = fileReader.readLine()) != null) {
                    if (Tools.isBlank(line)) {
                        continue;
                    }
                    // The marker may appear before or after the key lines, and keys seen before it
                    // are kept. If it never appears, the result is null even when every key
                    // parsed.
                    if ("[MOBILEDB]".equals(line)) {
                        granted = true;
                    } else if (line.startsWith("platform")) {
                        platform = parseValue(line);
                        if (platform == null) {
                            granted = false;
                            break;
                        }
                    } else if (line.startsWith("version")) {
                        // 'version=' splits into one part, which gives -1 and a rejection. An
                        // explicit value of -1 is rejected the same way.
                        version = parseIntValue(line);
                        if (version == -1) {
                            granted = false;
                            break;
                        }
                    } else if (line.startsWith("build")) {
                        build = parseIntValue(line);
                        if (build == -1) {
                            granted = false;
                            break;
                        }
                    } else if (line.startsWith("date")) {
                        String dateString = parseValue(line);
                        if (dateString != null) {
                            // Only the presence of a value is checked; the stored date is the
                            // current time, not the parsed text.
                            date = new Date(System.currentTimeMillis());
                        } else {
                            granted = false;
                            break;
                        }
                    } else if (line.startsWith("file")) {
                        String fileName = parseValue(line);
                        if (fileName != null) {
                            try {
                                if (isAbsoluteUrl(fileName)) {
                                    updateUrl = new URL(fileName);
                                } else if (isRootRelative(fileName)) {
                                    // Only an absolute name that fails to parse rejects the file.
                                    // The two helpers return null instead of throwing, leaving
                                    // updateUrl null while the file is still accepted.
                                    updateUrl = absoluteUrl(fileName);
                                } else {
                                    updateUrl = resolveUrl(fileName, metaUrl);
                                }
                            } catch (Exception e) {
                                granted = false;
                                break;
                            }
                        } else {
                            granted = false;
                            break;
                        }
                    } else if (line.startsWith("size")) {
                        size = parseIntValue(line);
                        if (size == -1) {
                            granted = false;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                if (LogFile.debugLogging) {
                    e.printStackTrace();
                }
                granted = false;
            }

            if (!granted) {
                result = null;
            } else {
                result = new MetaFile(platform, version, build, date, updateUrl, metaUrl, size);
            }
        }

        return result;
    }

    private static URL absoluteUrl(String fileName) {
        URL absoluteUrl = null;

        String dbUrl = "http://update.example" + fileName;

        try {
            absoluteUrl = new URL(dbUrl);
        } catch (Exception e) {
        }

        return absoluteUrl;
    }

    private static URL resolveUrl(String fileName, URL metaFileUrl) {
        URL resolvedUrl = null;

        String urlString = metaFileUrl.toString();
        // String.replace swaps every occurrence of update.ver in the whole URL, not just the last
        // path segment.
        urlString = urlString.replace("update.ver", fileName);

        try {
            resolvedUrl = new URL(urlString);
        } catch (Exception e) {
        }

        return resolvedUrl;
    }

    private static boolean isRootRelative(String fileName) {
        boolean result = false;

        // A lone '/' has length 1, so it falls through to resolveUrl.
        if (fileName != null && fileName.length() > 1 && fileName.startsWith("/")) {
            result = true;
        }

        return result;
    }

    private static boolean isAbsoluteUrl(String fileName) {
        boolean result = false;

        // Any name containing :// counts as absolute, whatever its scheme.
        if (fileName != null && fileName.contains("://")) {
            result = true;
        }

        return result;
    }

    private static String parseValue(String line) {
        String result = null;
        // Exactly two parts are required. 'a=b=c' gives three parts and null, and 'a=' gives one
        // part because split drops trailing empty strings.
        String[] parts = line.split("=");
        if (parts.length == 2) {
            result = parts[1];
        }
        return result;
    }

    private static int parseIntValue(String line) {
        int result = -1;
        String[] parts = line.split("=");
        if (parts.length == 2) {
            // No trimming is done. A value such as ' 5', or any non-numeric value, makes
            // Integer.parseInt throw NumberFormatException, which parse does not catch.
            result = Integer.parseInt(parts[1]);
        }
        return result;
    }

    public int getVersion() {
        return version;
    }

    public URL getUpdateUrl() {
        return updateUrl;
    }

}
