/*
 * Contract for supplying the configured applications.
 */
package com.garralin.ns.ai.base.application;

import java.util.List;

public interface AiApplicationProvider {

    /**
     * 获得应用
     * @return 应用列表
     */
    List<AIApplication> getApplication();
}
