/*
 * Holds the result of matching a request to a proxy route: a status and message, route and service
 * identifiers, the matched entities, and a create/expire window from which a timeout is derived.
 */
package com.garralin.ns.proxy.dto;

import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ProxyObjectRouter;
import com.garralin.ns.monitor.entity.ProxyToken;
import lombok.Data;

@Data
public class RouteMatchObject {
    /**
     * Starts at 200; only addMessage changes it, together with message.
     */
    private int status = 200;
    private String message;
    private String routeId;
    private String url;
    private String serviceId;
    private String serviceType;
    private long createSecond;
    private long expireSecond;

    private ProxyToken proxyToken;
    private ProxyObject proxyObject;
    private ProxyObjectRouter proxyObjectRouter;

    public void addMessage(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int queryTimeOut(){
        // -1 marks a route without expiry
        if(expireSecond==-1){
            return 0;
        }
        // Example: create 1000 and expire 1300 give 300.
        return (int) (expireSecond - createSecond);
    }
}
