/*
 * Declares a named factory that opens an existing feature workspace, or creates one, from a URL,
 * credentials and options.
 */
package com.garralin.adf.gis.geodb;

import java.util.Map;

/**
 * 工作空间工厂
 */
public interface IWorkspaceFactory {

    String getName();

    IFeatureWorkspace openWorkspace(String url, String userName, String password, Map options);

    IFeatureWorkspace createWorkspace(String url, String userName, String password, Map options);
}
