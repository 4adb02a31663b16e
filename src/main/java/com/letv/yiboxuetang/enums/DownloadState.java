package com.letv.yiboxuetang.enums;

/**
 * Where the download of a recorded story's video stands.
 */
public enum DownloadState {
    None, Begin, Downloading, Finished
}
