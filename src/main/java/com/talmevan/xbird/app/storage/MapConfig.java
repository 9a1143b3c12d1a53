package com.talmevan.xbird.app.storage;

/**
 * Tile URL patterns of the Google map types. FormattedTileSource fills the four placeholders with
 * the layer code, x, y and zoom. Public and not final, so a run can point them at another server.
 */
public class MapConfig {

	/** Hosts used with a China SIM. */
	public static String[] configuredHosts = {
			"https://mt1.google.cn/vt/lyrs=%s&x=%d&y=%d&z=%d",
			"https://mt2.google.cn/vt/lyrs=%s&x=%d&y=%d&z=%d"};

	/** Hosts used elsewhere. */
	public static String[] defaultHosts = {
			"https://mt1.google.com/vt/lyrs=%s&x=%d&y=%d&z=%d",
			"https://mt2.google.com/vt/lyrs=%s&x=%d&y=%d&z=%d"};

	/** Hosts of the offline map list's tile sources. */
	public static String[] TILE_BASE_URLS = defaultHosts;
}
