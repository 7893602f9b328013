package com.fenreria.sdk;

/**
 * The config of type "ssp", registered by default in AdConfigAdapter.
 */
public class SspAdConfig extends AdConfig {
}
