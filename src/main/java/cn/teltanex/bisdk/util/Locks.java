/*
 * Shares one monitor for cache-file access and the cache file-name prefix.
 */
package cn.teltanex.bisdk.util;

public class Locks {
	/** 缓存文件的锁 */
	public static final Object cacheLock = new Object();
	/** 缓存文件名前缀, 后接包名 */
	public static final String cacheFilePrefix = "lb_cache_";
}
