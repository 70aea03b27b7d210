/*
 * Declares how a RouteMatchObject is resolved for a named service, either from the incoming
 * request or from an explicit path and version, and how that service's route cache is cleared.
 */
package com.garralin.ns.proxy.service;

import com.garralin.ns.proxy.dto.RouteMatchObject;

import javax.servlet.http.HttpServletRequest;

public interface RouterMatchService {
    RouteMatchObject queryRouteMatch(HttpServletRequest request, String servicename) throws Exception;

    RouteMatchObject queryRouteMatchByServerName(String servicename, String path, String version) throws Exception;

   public void clearRouteCache(String servicename);
}
