/*
 * When the application has started and the spring.isRunTask property is true, registers a daily
 * Hutool cron job that calls TaskService.clearDataTotalView to reset data view counts, then starts
 * the scheduler. With the property false, nothing is scheduled.
 */
package com.garralin.ns.task.configuration;

import cn.hutool.core.date.DateUtil;
import cn.hutool.cron.CronUtil;

import com.garralin.ns.task.service.TaskService;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

/**
 * 服务启动后执行的定时任务
 */
@Component
public class TaskRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(TaskRunner.class);

    @Resource
    private TaskService taskService;

    @Value("${spring.isRunTask}")
    private boolean isRunTask;

    /**
     * 服务启动后，启动定时任务执行数据访问量的数据清零
     *
     * @param args 应用程序参数
     */
    @Override
    public void run(ApplicationArguments args) {
        //cron表达式，每天晚上0点0分0秒执行定时任务，更换为秒级别的表达式
        if (isRunTask) {
            log.info("在{}时，执行数据访问量清零的定时任务启动成功！", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));

            // Six fields with seconds first, so this fires at 00:00:00 each day. Exceptions are
            // logged here rather than escaping the job.
            CronUtil.schedule("0 0 0 * * *", (Runnable) () -> {
                try {
                    taskService.clearDataTotalView();
                } catch (Exception e) {
                    log.error("在{}时，执行数据访问量清零的定时任务启动失败！", DateUtil.format(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    log.error(e.getMessage(), e);
                }
            });
            // Turned on before start() so the leading seconds field is matched.
            CronUtil.setMatchSecond(true);//支持秒级别定时任务
            CronUtil.start();
        }
    }
}
