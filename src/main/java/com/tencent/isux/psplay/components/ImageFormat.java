/*
 * Encodings the save methods choose between; anything but jpeg produces PNG.
 */
package com.tencent.isux.psplay.components;

public enum ImageFormat {
    png,
    jpeg;
}
