/*
 * Holds the in-memory background display mode that PsPlaySettings changes and saves. The mode
 * starts at 1, while the stored setting defaults to 0 when it is absent.
 */
package com.tencent.isux.psplay.core;

/**
 * Preserve global configurations for the background image.
 */
final class BackgroundOptions {
    final PsPlaySettings settings;
    
    /* 全局背景配置的数据成员 */
    int option;
    
    /**
     * Construct a BackgroundOptions to hold global configurations
     * for the background image.
     * 
     * @param settings The global configurations object for PsPlay.
     */
    BackgroundOptions(PsPlaySettings settings) {
        super();
        
        this.settings = settings;
        
        // 初始化背景图片显示模式
        this.option = 1;
    }
}
