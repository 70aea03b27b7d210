/*
 * Implementations return their gateway definitions as a list, one AiGatewayDefinition per gateway.
 */
package com.garralin.ns.ai.base.gateway;

import java.util.List;

/**
 * 自定义网关提供者接口，通过实现此接口来提供网关配置。
 */
public interface AiGatewayProvider {

    List<AiGatewayDefinition> getGateway();
}
