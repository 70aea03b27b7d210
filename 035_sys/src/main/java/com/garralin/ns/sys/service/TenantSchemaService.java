/*
 * Schema lifecycle contract: create and migrate by tenant id, remove by tenant key and system id,
 * and list every schema.
 */
package com.garralin.ns.sys.service;

import java.util.List;

/**
 * 租户 Schema 管理（实现在 037_tenant 的 TenantService）
 */
public interface TenantSchemaService {

    void CreatTenantDbSchema(String tenantId);

    void removeSpaceDbSchema(String tenantKey, String systemId);

    void migrateDatabase(String tenantId);

    List<String> queryAllTenantSchemas();
}
