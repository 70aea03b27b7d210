/*
 * Manages cron-scheduled backup jobs on its own thread-pool scheduler, and repairs backup records
 * at startup. On the first context refresh, init builds the scheduler and marks leftover RUNNING
 * operations FAILED. It then recomputes each task's backupFilesNum from its successful operations
 * and, only when backup.scheduler.enabled is true, registers every enabled task from the database.
 * schedule, cancel and reschedule keep scheduledTasks as the map from task id to live future, and
 * schedule cancels any existing entry first, so scheduling an id again replaces its earlier
 * registration. Each policy gets its own runnable: ONCE and FIXED_COUNT disable the task row and
 * remove their own future when finished, while FIXED_COUNT and FOREVER reload the row on each fire
 * and stop if it is missing or disabled.
 */
package com.garralin.ns.mdc.service;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.ns.mdc.domain.BackupOperation;
import com.garralin.ns.mdc.domain.BackupScheduledTask;
import com.garralin.ns.mdc.mapper.BackupOperationMapper;
import com.garralin.ns.mdc.mapper.BackupScheduledTaskMapper;
import com.garralin.ns.sys.utils.TenantUserUtil;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class BackupSchedulerManager implements ApplicationListener<ContextRefreshedEvent>, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(BackupSchedulerManager.class);

    /**
     * Makes startup work run once, because ContextRefreshedEvent can be published more than once
     * for the same listener.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * 调度器总开关（默认关闭）。
     *
     * <p>当配置 {@code backup.scheduler.enabled=true} 时，才会在启动阶段加载数据库中启用的定时备份任务并进行调度注册；
     * 若为 false，则跳过任务加载。</p>
     */
    @Value("${backup.scheduler.enabled:false}")
    private boolean schedulerEnabled;

    /**
     * Keyed by task id; an entry exists only between a successful schedule and the next cancel for
     * that id, and runnables remove their own entry through cancel when they stop.
     */
    private final ConcurrentHashMap<String, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    /**
     * Stays null until initializeTaskScheduler runs, either from init or lazily from the first
     * schedule call.
     */
    private TaskScheduler taskScheduler;

    @Autowired
    private BackupScheduledTaskMapper taskMapper;

    @Autowired
    private BackupOperationMapper operationMapper;

    /**
     * Marked lazy, so the executor bean is resolved on first use instead of when this manager is
     * created.
     */
    @Lazy
    @Autowired
    private IBackupExecutorService backupExecutorService;

    @Value("${backup.scheduler.pool-size:5}")
    private int schedulerPoolSize;

    @Value("${backup.scheduler.wait-for-tasks-on-shutdown:true}")
    private boolean waitForTasksOnShutdown;

    @Value("${backup.scheduler.thread-name-prefix:backup-scheduler-}")
    private String schedulerThreadNamePrefix;

    // ==================== 生命周期 ====================

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        // Only the first caller to flip the flag from false to true runs init; later refresh
        // events return here.
        if (!initialized.compareAndSet(false, true)) {
            return;
        }
        init();
    }

    /**
     * init 流程：
     * 1. 初始化 TaskScheduler
     * 2. 检测并处理异常终止的备份操作（清理僵尸任务）
     * 3. 重新统计所有备份任务的备份文件数量（确保数据准确性）
     * 4. 从数据库加载所有定时备份任务（仅当 backup.scheduler.enabled=true）
     */
    public void init() {
        // The scheduler and the two recovery steps run even when schedulerEnabled is false, so
        // schedule called later by other code still finds a working scheduler.
        initializeTaskScheduler();

        // 检测并处理异常终止的备份操作
        checkAndHandleAbortedTasks();

        // 重新统计备份任务的备份文件数量
        recountBackupFilesNum();

        // 加载定时任务（仅在显式启用时执行）
        if (!schedulerEnabled) {
            log.info("BackupSchedulerManager 已禁用（backup.scheduler.enabled=false），跳过任务加载");
            return;
        }

        try {
            LambdaQueryWrapper<BackupScheduledTask> wrapper = new LambdaQueryWrapper<BackupScheduledTask>()
                    .eq(BackupScheduledTask::getEnabled, true);
            List<BackupScheduledTask> enabledTasks = taskMapper.selectList(wrapper);
            for (BackupScheduledTask task : enabledTasks) {
                // Each registration has its own try, because schedule rethrows; one bad cron is
                // logged and the remaining tasks are still loaded.
                try {
                    schedule(task);
                } catch (Exception e) {
                    log.error("启动时注册备份任务失败, taskId={}, taskName={}",
                            task.getId(), task.getTaskName(), e);
                }
            }

            // The logged number is the count of enabled rows found, which includes tasks whose
            // registration failed or whose policy matched no runnable.
            log.info("BackupSchedulerManager 初始化完成，已加载 {} 个启用任务", enabledTasks.size());
        } catch (Exception e) {
            log.error("BackupSchedulerManager 初始化失败", e);
        }
    }

    // ==================== TaskScheduler 初始化 ====================

    /**
     * 初始化 TaskScheduler，配置线程池参数：
     * - poolSize: 可配置（默认 5）
     * - threadNamePrefix: 可配置（默认 backup-scheduler-），便于在日志和线程 dump 中识别
     * - waitForTasksToCompleteOnShutdown: 可配置（默认 true），应用关闭时等待任务执行结束
     */
    private synchronized void initializeTaskScheduler() {
        // Makes repeat calls no-ops; the method is synchronized on this, so concurrent callers
        // cannot build two schedulers.
        if (taskScheduler != null) {
            return;
        }
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(schedulerPoolSize);
        scheduler.setThreadNamePrefix(schedulerThreadNamePrefix);
        scheduler.setWaitForTasksToCompleteOnShutdown(waitForTasksOnShutdown);
        scheduler.initialize();
        taskScheduler = scheduler;
    }

    @Override
    public void destroy() {
        // The instanceof test is also false while taskScheduler is null, so destroy before any
        // initialization does nothing; shutdown waits for running jobs when waitForTasksOnShutdown
        // is true.
        if (taskScheduler instanceof ThreadPoolTaskScheduler) {
            ((ThreadPoolTaskScheduler) taskScheduler).shutdown();
        }
    }

    // ==================== 调度注册 ====================

    /**
     * 注册/更新备份任务到调度器。
     *
     * <p>该方法按 task.cron 触发执行任务，并将返回的
     * {@link ScheduledFuture} 缓存到 {@link #scheduledTasks}，以便后续 {@link #cancel(String)} 或
     * {@link #reschedule(BackupScheduledTask)} 能够取消旧调度并重新注册。</p>
     *
     * @param task 定时备份任务实体;task==null 或 task.id==null 时忽略
     */
    public void schedule(BackupScheduledTask task) {
        // Tasks without an id are ignored, because the id is the key in scheduledTasks.
        if (task == null || task.getId() == null) {
            return;
        }

        ensureSchedulerInitialized();
        // Cancelling first means a second schedule call for the same id replaces the old trigger
        // instead of adding a parallel one.
        cancel(task.getId());

        String policy = task.getPolicy();

        Runnable runnable = buildRunnable(task);
        // An unrecognized policy returns here without a log entry, and any previous schedule for
        // the id has already been cancelled.
        if (runnable == null) {
            return;
        }

        try {
            // The trigger is built from the cron captured in the task object, so cron edits take
            // effect only when schedule or reschedule is called again.
            ScheduledFuture<?> future = taskScheduler.schedule(runnable, new CronTrigger(task.getCron()));
            scheduledTasks.put(task.getId(), future);
            log.info("备份任务已注册调度, taskId={}, policy={}, cron={}",
                    task.getId(), policy, task.getCron());
        } catch (Exception e) {
            log.error("注册备份任务调度失败, taskId={}", task.getId(), e);
            // Rethrown so callers such as reschedule see the failure; in that case no future is
            // stored for the id.
            throw e;
        }
    }

    /**
     * 取消备份任务调度。
     *
     * @param taskId 备份任务 id
     */
    public void cancel(String taskId) {
        // The entry is removed before cancelling, so the map never holds a cancelled future.
        ScheduledFuture<?> future = scheduledTasks.remove(taskId);
        if (future != null) {
            // cancel(false) does not interrupt a run already in progress, which lets a runnable
            // cancel itself and still finish its finally block.
            future.cancel(false);
            log.info("备份任务调度已取消, taskId={}", taskId);
        }
    }

    /**
     * 取消并按需重新注册调度。
     *
     * <p>当任务 enabled=true 时重新注册一次调度；当 enabled=false 时仅保持取消状态。</p>
     *
     * @param task 最新的任务配置
     */
    public void reschedule(BackupScheduledTask task) {
        if (task == null || task.getId() == null) {
            return;
        }
        cancel(task.getId());
        // A null enabled value counts as disabled, so the task stays unscheduled.
        if (Boolean.TRUE.equals(task.getEnabled())) {
            schedule(task);
        }
    }

    // ==================== 策略 Runnable 构建 ====================

    /**
     * 根据调度策略构建对应的 Runnable；未知策略返回 null。
     *
     * <p>ONCE 一次性策略：执行本次后取消调度并禁用任务。</p>
     * <p>FIXED_COUNT 次数策略：执行次数到达 {@link BackupScheduledTask#getRepeatCount()} 后停止。</p>
     * <p>FOREVER 永久策略：持续按 cron 执行。</p>
     */
    private Runnable buildRunnable(BackupScheduledTask task) {
        String policy = task.getPolicy();
        switch (policy) {
            case "ONCE":
                return buildOnceRunnable(task);
            case "FIXED_COUNT":
                return buildFixedCountRunnable(task);
            case "FOREVER":
                return buildForeverRunnable(task);
            default:
                return null;
        }
    }

    /**
     * The ONCE runnable uses the task object captured at schedule time and does not reload the row
     * before running.
     */
    private Runnable buildOnceRunnable(BackupScheduledTask task) {
        return () -> {
            String taskId = task.getId();
            log.info("ONCE 备份任务开始执行, taskId={}", taskId);
            try {
                doExecuteBackup(task);
            } finally {
                // Both steps run in finally, so the task stops after its single fire whatever the
                // backup does; disableTask persists enabled=false, so a later startup load skips
                // it.
                cancel(taskId);
                disableTask(taskId);
                log.info("ONCE 备份任务执行完毕，已禁用, taskId={}", taskId);
            }
        };
    }

    private Runnable buildFixedCountRunnable(BackupScheduledTask task) {
        return () -> {
            String taskId = task.getId();
            // Reloaded on every fire, so database edits to the counters and to enabled take effect
            // without rescheduling; a deleted or disabled row only cancels.
            BackupScheduledTask latest = taskMapper.selectById(taskId);
            if (latest == null || !Boolean.TRUE.equals(latest.getEnabled())) {
                cancel(taskId);
                return;
            }

            int executedCount = latest.getExecutedCount() == null ? 0 : latest.getExecutedCount();
            // Null counters default to 0 runs done and 1 allowed run. Example: repeatCount 3 and
            // executedCount 2 log "3/3"; then newCount 3 >= 3, so the row is disabled and the
            // schedule cancelled.
            int repeatCount = latest.getRepeatCount() == null ? 1 : latest.getRepeatCount();

            // Catches a repeatCount lowered at or below the runs already done: the task stops
            // without another backup.
            if (executedCount >= repeatCount) {
                cancel(taskId);
                disableTask(taskId);
                log.info("FIXED_COUNT 备份任务已达执行上限，停止调度, taskId={}, repeatCount={}", taskId, repeatCount);
                return;
            }

            log.info("FIXED_COUNT 备份任务开始执行, taskId={}, {}/{}",
                    taskId, executedCount + 1, repeatCount);
            try {
                doExecuteBackup(latest);
            } finally {
                // The count rises even when the backup failed, because doExecuteBackup swallows
                // exceptions; executedCount therefore counts attempts.
                int newCount = executedCount + 1;
                latest.setExecutedCount(newCount);
                latest.setUpdateTime(new Date());
                if (newCount >= repeatCount) {
                    // enabled=false is saved in the same update as the final count, so the row is
                    // never left enabled with a full count.
                    latest.setEnabled(false);
                    taskMapper.updateById(latest);
                    cancel(taskId);
                    log.info("FIXED_COUNT 备份任务已完成全部执行次数，停止调度, taskId={}", taskId);
                } else {
                    taskMapper.updateById(latest);
                }
            }
        };
    }

    private Runnable buildForeverRunnable(BackupScheduledTask task) {
        return () -> {
            String taskId = task.getId();
            // Reloading gives the latest enabled flag and settings for each run; FOREVER stops
            // only through a missing or disabled row, or cancel.
            BackupScheduledTask latest = taskMapper.selectById(taskId);
            if (latest == null || !Boolean.TRUE.equals(latest.getEnabled())) {
                cancel(taskId);
                return;
            }

            log.info("FOREVER 备份任务开始执行, taskId={}", taskId);
            doExecuteBackup(latest);
        };
    }

    /**
     * 触发备份执行。
     *
     * <p>执行前通过 TenantUserUtil 设置租户/用户上下文；并调用
     * {@link IBackupExecutorService#executeBackup(BackupScheduledTask, String, String, String)} 完成实际备份。</p>
     *
     * @param task 定时备份任务实体
     */
    private void doExecuteBackup(BackupScheduledTask task) {
        log.info("触发备份执行, taskId={}, taskName={}, scope={}",
                task.getId(), task.getTaskName(), task.getBackupScope());
        try {
            // The tenant helper is looked up from the context on each run, and userManage is
            // called on the scheduler thread before the backup starts; operator, dbKey and
            // outputPath are passed as null.
            TenantUserUtil tenantUserUtil = SpringContextUtil.getBean(TenantUserUtil.class);
            tenantUserUtil.userManage();
            backupExecutorService.executeBackup(task, null, null, null);
        } catch (Exception e) {
            // Exceptions end here, so the callers' finally blocks and counters behave the same for
            // failed and successful backups.
            log.error("备份执行异常, taskId={}", task.getId(), e);
        }
    }

    /**
     * 禁用定时任务并更新数据库记录。
     *
     * @param taskId 备份任务 id
     */
    private void disableTask(String taskId) {
        try {
            // The row is re-read so that the update writes current values from the database, not a
            // copy captured at schedule time.
            BackupScheduledTask task = taskMapper.selectById(taskId);
            if (task != null) {
                task.setEnabled(false);
                task.setUpdateTime(new Date());
                taskMapper.updateById(task);
            }
        } catch (Exception e) {
            log.error("禁用备份任务失败, taskId={}", taskId, e);
        }
    }

    /**
     * 确保调度器已初始化。
     *
     * <p>若在 {@link #init()} 之前就调用了 {@link #schedule(BackupScheduledTask)}，
     * 此处做一次懒加载初始化，保证调度时 {@link #taskScheduler} 可用。</p>
     */
    private void ensureSchedulerInitialized() {
        // The unlocked check skips locking once the scheduler exists; the check under the lock
        // stops two threads from both initializing, and the synchronized method re-enters the same
        // monitor.
        if (taskScheduler == null) {
            synchronized (this) {
                if (taskScheduler == null) {
                    initializeTaskScheduler();
                    log.info("BackupSchedulerManager 延迟初始化 TaskScheduler");
                }
            }
        }
    }

    // ==================== 启动状态检测与恢复 ====================

    /**
     * 检测并处理异常终止的备份操作。
     *
     * <p>在系统启动时扫描所有 status = RUNNING 的备份操作记录，将其状态更新为 FAILED，
     * 并记录异常原因。这些操作在系统异常终止前正在执行，但未能正常结束。</p>
     * <p>处理逻辑：
     * <ul>
     *   <li>将状态更新为 FAILED</li>
     *   <li>记录错误信息：任务异常终止</li>
     *   <li>记录结束时间为当前时间</li>
     *   <li>计算执行耗时（如果有开始时间）</li>
     * </ul>
     */
    private void checkAndHandleAbortedTasks() {
        try {
            // 查询所有状态为 RUNNING 的备份操作记录
            LambdaQueryWrapper<BackupOperation> wrapper = new LambdaQueryWrapper<BackupOperation>()
                    .eq(BackupOperation::getStatus, "RUNNING");
            // init runs this before it registers any tasks, so every RUNNING row is treated as a
            // leftover from an earlier process.
            List<BackupOperation> runningOperations = operationMapper.selectList(wrapper);

            if (!runningOperations.isEmpty()) {
                log.info("检测到 {} 个异常终止的备份操作，将其置为失败状态", runningOperations.size());

                for (BackupOperation operation : runningOperations) {
                    // Each row is updated in its own try, so one failed update does not stop the
                    // others.
                    try {
                        operation.setStatus("FAILED");
                        operation.setErrorMsg("任务异常终止");
                        operation.setEndTime(new Date());

                        // 计算执行耗时
                        if (operation.getStartTime() != null) {
                            // Duration is in whole seconds, truncated. Example: start
                            // 10:00:00.000, end 10:02:05.900 gives 125900 ms / 1000 = 125.
                            long duration = (operation.getEndTime().getTime() - operation.getStartTime().getTime()) / 1000;
                            operation.setDuration((int) duration);
                        }

                        operationMapper.updateById(operation);
                        log.info("已将操作记录置为失败, operationId={}, taskId={}",
                                operation.getId(), operation.getTaskId());
                    } catch (Exception e) {
                        log.error("更新操作记录状态失败, operationId={}", operation.getId(), e);
                    }
                }
            }
        } catch (Exception e) {
            log.error("检测异常终止任务失败", e);
        }
    }

    /**
     * 重新统计所有备份任务的备份文件数量。
     *
     * <p>在系统启动时调用，确保每个任务的 backupFilesNum 字段与实际成功备份操作数一致。</p>
     * <p>处理逻辑：
     * <ul>
     *   <li>查询所有备份任务</li>
     *   <li>对每个任务，统计其成功的备份操作数量</li>
     *   <li>更新任务的 backupFilesNum 字段</li>
     * </ul>
     */
    private void recountBackupFilesNum() {
        try {
            // 查询所有备份任务
            List<BackupScheduledTask> allTasks = taskMapper.selectList(null);

            if (allTasks.isEmpty()) {
                log.info("没有备份任务需要重新统计");
                return;
            }

            log.info("开始重新统计备份文件数量，共 {} 个任务", allTasks.size());

            int updatedCount = 0;
            int mismatchCount = 0;

            for (BackupScheduledTask task : allTasks) {
                try {
                    // 统计该任务的成功备份操作数量
                    int actualCount = operationMapper.countSuccessBackupByTaskId(task.getId());

                    // 获取数据库中存储的值
                    Integer storedCount = task.getBackupFilesNum();

                    // 如果不一致，更新数据库
                    if (storedCount == null || storedCount != actualCount) {
                        task.setBackupFilesNum(actualCount);
                        task.setUpdateTime(new Date());
                        taskMapper.updateById(task);
                        updatedCount++;

                        // A null stored value counts as an update but not as a mismatch. Stored
                        // null and actual 4 adds 1 to updatedCount only; stored 3 and actual 4
                        // adds 1 to both and logs a warning.
                        if (storedCount != null) {
                            mismatchCount++;
                            log.warn(
                                    "任务 {}({}) 的备份文件数量不一致，存储值: {}, 实际值: {}",
                                    task.getId(), task.getTaskName(), storedCount, actualCount);
                        }
                    }
                } catch (Exception e) {
                    log.error("重新统计任务 {}({}) 的备份文件数量失败", task.getId(), task.getTaskName(), e);
                }
            }

            log.info("重新统计完成，共更新 {} 个任务，其中 {} 个存在数量不一致", updatedCount, mismatchCount);
        } catch (Exception e) {
            log.error("重新统计备份文件数量失败", e);
        }
    }
}
