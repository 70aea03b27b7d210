/*
 * Holds the response definition as free-form fastjson key-value data and adds no members of its
 * own.
 */
package com.garralin.ns.ai.base.gateway;

import com.alibaba.fastjson.JSONObject;

public class AiGatewayResponseDefinition extends JSONObject {
}
