// Stand-in for the maker's class AppCatalogNodeWrapper.
package com.garralin.adf.dms.catalog.service;

import com.garralin.adf.dms.catalog.dto.app.AppCatalogNodeDTO;

/** Beans of this type rework every application-catalogue node handed out (tree nodes and node details). */
public interface AppCatalogNodeWrapper {

    AppCatalogNodeDTO wrapCatalogNode(AppCatalogNodeDTO appCatalogNode);

    AppCatalogNodeDTO wrapCatalogNodeDetail(AppCatalogNodeDTO appCatalogNode);
}
