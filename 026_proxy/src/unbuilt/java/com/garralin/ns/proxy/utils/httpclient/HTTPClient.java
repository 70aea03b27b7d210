/*
 * Contract for forwarding a servlet request to a URL and writing the upstream reply into the
 * servlet response, plus a close hook for implementations.
 */
package com.garralin.ns.proxy.utils.httpclient;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HTTPClient {
	public Map<String,Object> fetch(String url, HttpServletRequest request, HttpServletResponse response  ) throws Exception;
	public void fetchs(String url, Map<String,Object> map, HttpServletRequest request, HttpServletResponse response  ) throws Exception;
	public  void close();
	
}
