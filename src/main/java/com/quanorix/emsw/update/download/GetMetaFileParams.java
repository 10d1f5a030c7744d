package com.quanorix.emsw.update.download;

/** We do not need any params as we use constant URL */
public class GetMetaFileParams {
}
