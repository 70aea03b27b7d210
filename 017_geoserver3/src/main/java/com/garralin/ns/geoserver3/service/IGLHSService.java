package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.GLHSResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLHSDetail;

import java.util.List;
import java.util.Map;

/**
 * Engine client keyed by service name. The second analysis overload takes a server address,
 * application id and access key.
 */
public interface IGLHSService {
    boolean checkIsExist(String serviceName);

    TbAnalysisGLHSDetail findById(String id);

    TbAnalysisGLHSDetail findByName(String name);

    TbAnalysisGLHSDetail findByServerUrl(String serverUrl, String accessKey);

    TbAnalysisGLHSDetail save(TbAnalysisGLHSDetail detail);

    boolean delete(String serviceId);

    List<GLHSResult> analysis(Map<String, Object> param, String serviceName);

    /**
     * The first parameter here is serverUrl, not a service name.
     */
    List<GLHSResult> analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey);
}
