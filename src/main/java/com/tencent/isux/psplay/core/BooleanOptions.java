/*
 * Holds the in-memory auto-refresh, screen-adaptation and high-speed-preview flags that
 * PsPlaySettings sets and writes to preferences. All three start false here, whereas the
 * stored-preference readers default each of them to true.
 */
package com.tencent.isux.psplay.core;

/**
 * Preserve global configurations for PsPlay in boolean.
 */
final class BooleanOptions {
    final PsPlaySettings settings;
    
    /* 全局布尔型配置的数据成员 */
    boolean autoRefresh;
    boolean screenAutoAdaptation;
    boolean highSpeedPreview;
    
    /**
     * Construct a BooleanOptions to hold global configurations
     * in boolean for the PsPlay.
     * 
     * @param settings The global configurations object for PsPlay.
     */
    BooleanOptions(PsPlaySettings settings) {
        super();
        
        this.settings = settings;
        
        // 初始化布尔型全局配置数据成员
        this.autoRefresh = false;
        this.screenAutoAdaptation = false;
        this.highSpeedPreview = false;
    }
}
