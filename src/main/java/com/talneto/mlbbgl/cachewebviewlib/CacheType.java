/*
 * Chooses how the interceptor's OkHttp disk cache treats the server's cache headers.
 */
package com.talneto.mlbbgl.cachewebviewlib;

/**
 * 缓存模式：NORMAL 按HTTP缓存头缓存，FORCE 忽略缓存头强制缓存
 **/
public enum CacheType {
    NORMAL,
    FORCE
}
