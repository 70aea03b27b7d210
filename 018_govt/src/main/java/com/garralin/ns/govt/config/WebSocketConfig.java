/*
 * Empty Spring configuration class that declares no beans or settings.
 */
package com.garralin.ns.govt.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class WebSocketConfig {
}
