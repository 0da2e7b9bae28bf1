package com.welvelix.net.download;

/**
 * Declares no methods, so any class can implement it without adding code.
 */
public interface IDownload {
}
