/*
 * Periodically moves rows buffered in the temporary statistics table into the access statistics
 * table. Each run reads every temporary row and merges rows that share a token. It adds each
 * merged row's counters to that token's row for the current day (precision 0) and to its running
 * total (precision 2), inserting a row where none matches. It then deletes the rows it read, and
 * all of this runs in one transaction.
 */
package com.garralin.ns.proxy.utils;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.proxy.entity.AccessStatistics;
import com.garralin.ns.proxy.entity.TempStatistics;
import com.garralin.ns.proxy.mapper.TempStatisticsMapper;
import com.garralin.ns.proxy.service.AccessStatisticsService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@PropertySource("classpath:application-proxy.yml")
public class Crontab {
    private static final Logger log = LoggerFactory.getLogger(Crontab.class);

    /**
     * Defaults to true when the property is absent; when false each scheduled run does nothing.
     */
    @Value("${scheduled.enable:true}")
    private Boolean enable;
    @Autowired
    private AccessStatisticsService accessStatisticsService;
    @Autowired
    private TempStatisticsMapper tempStatisticsMapper;

    /**
     * 定时将临时统计数据同步至统计表
     */
    @Scheduled(cron = "${scheduled.Task_Statis_Day_cron}")
    @Transactional(rollbackFor = Exception.class)
    public void saveOfDay(){
        if (enable){
            try {
                List<TempStatistics> list = tempStatisticsMapper.selectList(Wrappers.lambdaQuery());
                if (list.size() > 0){
                    // Keys by token and folds duplicates into the first row, summing counts, cost
                    // time and exceptions and keeping the later access time; two rows for one
                    // token with counts 3 and 5 become one row with 8.
                    List<TempStatistics> collect = list.stream().collect(Collectors.toMap(TempStatistics::getToken, temp -> temp, (v1, v2) -> {
                        v1.setAccessCount(v1.getAccessCount() + v2.getAccessCount());
                        v1.setCostTime(v1.getCostTime() + v2.getCostTime());
                        v1.setException(v1.getException() + v2.getException());
                        v1.setAccessTime(v2.getAccessTime());
                        return v1;
                    })).values().stream().collect(Collectors.toList());
                    System.out.println("正在存入统计表！共计【" + list.size() + "】条！累加后共计【" + collect.size() + "】条入库！");
                    for (TempStatistics statistics : collect) {
                        // 1.按天进行同步(精度为0)
                        saveByDay(statistics);

                        // 2. 总体（精度为2）
                        saveOverAll(statistics);
                    }
                    // 删除数据库原始数据
                    List<String> ids = list.stream().map(m -> m.getId()).collect(Collectors.toList());
                    // Deletes by the ids of the rows read, merged-away ones included, so rows
                    // written after the select stay for the next run; because it runs last, it is
                    // undone if any upsert fails.
                    tempStatisticsMapper.deleteBatchIds(ids);
                }
            } catch (Exception e) {
                log.error(e.getMessage());
                // Rethrowing lets the transaction roll back every update, insert and delete of
                // this run.
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Upserts the token's precision-0 row whose access time lies between today's and tomorrow's
     * midnight, taken from the clock at run time rather than from the row's own access time.
     */
    private void saveByDay(TempStatistics temp){
        AccessStatistics statistics = new AccessStatistics();
        BeanUtil.copyProperties(temp, statistics);
        statistics.setPrecision(0);
        Calendar c = Calendar.getInstance();
        Date staDate = getDate(c.getTime());
        c.add(Calendar.DATE, 1);
        Date endDate = getDate(c.getTime());
        UpdateWrapper<AccessStatistics> updateWrapper = new UpdateWrapper<>();
        // Counters are incremented in SQL: a stored count of 10 plus a merged count of 8 gives 18.
        updateWrapper.eq("f_authorizetoken", statistics.getToken()).eq("f_precision", 0).between("f_accesstime", staDate, endDate)
                .setSql("f_accesscount = f_accesscount + " + statistics.getAccessCount())
                .setSql("f_exception = f_exception + " + statistics.getException())
                .setSql("f_costtime = f_costtime + " + statistics.getCostTime())
                .set("f_accesstime", statistics.getAccessTime());
        boolean update = accessStatisticsService.update(updateWrapper);
        // No matched row means the token has no entry yet, so one is inserted; the id copied from
        // the temporary row is cleared first.
        if (!update) {
            statistics.setId(null);
            accessStatisticsService.save(statistics);
        }
    }

    /**
     * Same upsert as the daily one but without a date filter, so the token's precision-2 row
     * accumulates its running total.
     */
    private void saveOverAll(TempStatistics temp){
        AccessStatistics statistics = new AccessStatistics();
        BeanUtil.copyProperties(temp, statistics);
        statistics.setPrecision(2);
        UpdateWrapper<AccessStatistics> updateWrapper = new UpdateWrapper<>();
        updateWrapper.eq("f_authorizetoken", statistics.getToken()).eq("f_precision", 2)
                .setSql("f_accesscount = f_accesscount + " + statistics.getAccessCount())
                .setSql("f_exception = f_exception + " + statistics.getException())
                .setSql("f_costtime = f_costtime + " + statistics.getCostTime())
                .set("f_accesstime", statistics.getAccessTime());
        boolean update = accessStatisticsService.update(updateWrapper);
        if (!update) {
            statistics.setId(null);
            accessStatisticsService.save(statistics);
        }
    }

    /**
     * 工具类将传入的日期中的时，分，秒，毫秒都设置为0
     */
    private Date getDate(Date date) {
        // Setting AM_PM and the 12-hour HOUR field to 0 yields midnight, e.g. 15:42:10.500 becomes
        // 00:00:00.000 on the same day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.AM_PM, 0);
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
