/*
 * Runs two periodic jobs that trigger sensor and hidden-point synchronisation through
 * SensorTaskService. Each job calls its service method once for every CamDeviceSpServiceEnum
 * constant.
 */
package com.garralin.ns.sx.biz.dzzh.scheduled;

import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceSpServiceEnum;
import com.garralin.ns.sx.biz.dzzh.service.SensorTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * The bean, and with it both schedules, exists only when sx.disaster.scheduledEnabled equals
 * "true"; a missing property or any other value disables both jobs.
 */
@Service
@ConditionalOnProperty(prefix = "sx.disaster", name = "scheduledEnabled", havingValue = "true")
public class SchedulingService {

    private static final Logger log = LoggerFactory.getLogger(SchedulingService.class);

    @Autowired
    private SensorTaskService sensorTaskService;

    /**
     * 每10分钟执行一次
     */
    @Scheduled(cron = "0 0/10 * * * ?")
    public void doSyncSensor() {
        // The constant appears only in the log line and is not passed to syncSensor, so with N
        // constants the same sync runs N times in sequence on each trigger.
        for (CamDeviceSpServiceEnum em : CamDeviceSpServiceEnum.values()) {
            log.info("同步传感器至本地!!!!!!!!!!!!!!!!!!");
            sensorTaskService.syncSensor();
            log.info("同步设备任务执行完毕!!!!!!!!!!!!!!!!!!"+em.display());

        }
    }

    /**
     * Cron fields run second, minute, hour, so this fires once a day at 01:00:00.
     */
    @Scheduled(cron = "0 0 1 * * ?")
    public void syncHiddenPoint(){
        for (CamDeviceSpServiceEnum em : CamDeviceSpServiceEnum.values()) {
            log.info("同步隐患点信息开始!!!!!!!!!!!!!!!!!!");
            sensorTaskService.syncHiddenPoint();
            log.info("同步隐患点信息任务执行完毕!!!!!!!!!!!!!!!!!!");
        }
    }
}
