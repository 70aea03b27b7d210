/*
 * Declares the service for tables that belong to a TbGLFX record. It covers listing tables by
 * parent id, saving one or many, deleting by id, by an id string or by parent, and syncing. Each
 * table also has a display configuration made of its graph and fields, which can be saved and read
 * singly or in batches. The service also reorders tables and returns service metadata for each
 * table.
 */
package com.garralin.ns.onemap.glfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.onemap.glfx.dto.GLFXGraphAndFields;
import com.garralin.ns.onemap.glfx.entity.TbGLFX;
import com.garralin.ns.onemap.glfx.entity.TbGLFXTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface TbGLFXTableService extends IService<TbGLFXTable> {

    /**
     * The flags decide whether the display config status and data node are loaded per table.
     */
    List<TbGLFXTable> selectByGLFX(Long glfxId, boolean queryDisplayConfigStatus, boolean queryDataNode);
    TbGLFXTable addOrUpdate(TbGLFXTable table);
    boolean addOrUpdateList(Collection<TbGLFXTable> tables);
    boolean deleteById(Serializable id);
    boolean deleteMulti(String ids);
    /**
     * Deletion here takes the parent TbGLFX object itself rather than its id.
     */
    boolean deleteByGLFX(TbGLFX glfx);

    List<TbGLFXTable> syncTables(Long glfxId);

    boolean displayConfig(GLFXGraphAndFields displayConfig);

    GLFXGraphAndFields queryDisplayConfig(Long tableId);

    /**
     * Batch form of queryDisplayConfig; its results are keyed by table id.
     */
    Map<Long, GLFXGraphAndFields> queryDisplayConfigs(List<Long> tableIds);

    boolean updateToFirst(Long id);
    boolean updateToLast(Long id);
    boolean updateToPre(Long id);
    boolean updateToSuffix(Long id);
    boolean sort(Long id, int newOrder);

    /**
     * Returns metadata for one table as the geoserver3 ServiceMetadataDAO type.
     */
    ServiceMetadataDAO metadata(Long tableId);

}
