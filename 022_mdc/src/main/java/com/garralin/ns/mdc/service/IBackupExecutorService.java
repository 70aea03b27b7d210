/*
 * Declares the single entry point that runs a scheduled task's backup.
 */
package com.garralin.ns.mdc.service;

import com.garralin.ns.mdc.domain.BackupScheduledTask;

public interface IBackupExecutorService {

    String executeBackup(BackupScheduledTask task, String operator, String dbKey, String outputPath);
}
