/*
 * Declares paging, lookup, create, update, delete and enable toggling for scheduled backup tasks,
 * a second create/update/delete set named with a Db suffix, and three listings of schemas and
 * tables keyed by an id string.
 */
package com.garralin.ns.mdc.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.mdc.domain.BackupScheduledTask;

import java.util.List;

public interface IBackupScheduledTaskService {

    void create(BackupScheduledTask task);

    void update(BackupScheduledTask task);

    void delete(String id);

    void toggleEnabled(String id, boolean enabled);

    IPage<BackupScheduledTask> pageList(int pageNo, int pageSize, String taskName, String policy);

    BackupScheduledTask getById(String id);

    void createDb(BackupScheduledTask task);

    void updateDb(BackupScheduledTask task);

    void deleteDb(String id);

    List<String> listAllGeDBSchemas(String id);

    List<String> listTablesBySchema(String id, String schemaName);

    List<String> queryAllSchemas(String id);
}
