package com.garralin.ns.geoserver3.service;

import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;

import java.util.List;
import java.util.Map;

/**
 * Engine client keyed by service name. The second analysis overload takes an explicit server URL,
 * application id and access key.
 */
public interface IGLFXService {
    boolean checkIsExist(String serviceName);

    TbAnalysisGLFXDetail findById(String id);

    TbAnalysisGLFXDetail findByName(String name);

    /**
     * Lookup by server address together with access key.
     */
    TbAnalysisGLFXDetail findByServerUrl(String serverUrl, String accessKey);

    TbAnalysisGLFXDetail save(TbAnalysisGLFXDetail detail);

    boolean delete(String serviceId);

    List<GLFXResult> analysis(Map<String, Object> param, String serviceName);

    List<GLFXResult> analysis(String serverUrl, Map<String, Object> param, String ApplicationGUID, String accessKey);

}
