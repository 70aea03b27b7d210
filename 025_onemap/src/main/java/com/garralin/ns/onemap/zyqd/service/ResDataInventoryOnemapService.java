/*
 * Declares two lookups keyed by a node id: a ResCatalogNodeDTO tree and a raw, untyped List.
 */
package com.garralin.ns.onemap.zyqd.service;

import com.garralin.adf.dms.catalog.dto.res.ResCatalogNodeDTO;

import java.util.List;

public interface ResDataInventoryOnemapService {

    ResCatalogNodeDTO getTree(String nodeId);

    List metaList(String nodeId, Boolean isDetail);
}
