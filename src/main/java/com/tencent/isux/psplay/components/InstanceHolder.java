package com.tencent.isux.psplay.components;

/**
 * Holds one shared HistoryDataProvider, created once when this class is first used.
 */
final class InstanceHolder {
	static final HistoryDataProvider instance = new HistoryDataProvider();
}
