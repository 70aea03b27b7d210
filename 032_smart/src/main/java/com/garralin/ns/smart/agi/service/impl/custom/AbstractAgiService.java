/*
 * Base class for the AGI service implementations, giving each an injected polling timeout and
 * AnythingLLMUtil.
 */
package com.garralin.ns.smart.agi.service.impl.custom;

import com.garralin.ns.smart.agi.util.AnythingLLMUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;

public abstract class AbstractAgiService {
    /**
     * Read as minutes: subclasses compute 60 * timeout * 1000, so the default 10 allows 600000 ms.
     */
    @Value("${cloud.query.timeout:10}")
    protected int timeout;

    @Autowired
    protected AnythingLLMUtil anythingLLMUtil;

}
