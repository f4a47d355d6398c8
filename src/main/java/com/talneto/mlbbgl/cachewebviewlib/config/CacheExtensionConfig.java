/*
 * Holds the lowercase extensions, without a leading dot, that the interceptor may serve from
 * assets or its cache. Both addExtension and canCache lowercase with the root locale, so "PNG"
 * matches "png" on any device language. Neither accepts null. An extension given with a dot, such
 * as ".png", is stored as given and never equals what interceptRequest extracts.
 */
package com.talneto.mlbbgl.cachewebviewlib.config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 需要缓存的文件后缀名：默认为常见的静态资源（脚本、样式、图片、字体），可用addExtension追加
 **/
public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg",
            "ttf", "otf", "woff", "woff2", "eot"));

    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        return extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
