/*
 * Drives the portal news and notice polling task against the database and checks which items it
 * stores. Each test deletes the recent rows it will count and seeds rows on a chosen day. It turns
 * the scheduler's private enable flag on through reflection. A finally block turns the flag off
 * again, so later tests see the task disabled even when polling throws.
 */
package com.garralin.ns.sx.biz.gzt;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.gzt.scheduler.GztScheduler;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** 门户新闻、通知同步（门户替身，每天一条）：只收库中最新日期及之后未入库的条目，再同步一次不重复入库 */
@SpringBootTest(classes = NsApiApplication.class)
class GztSchedulerTest {

    @Autowired
    GztScheduler gztScheduler;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void pollingTaskSyncsNewsAndNotices() {
        // Removes news from the last two days and the seeded id, so the counts below see only what
        // this test adds.
        jdbc.update("delete from tb_gzt_news where time >= current_date - 2 or id = 'gs-t1'");
        jdbc.update("delete from tb_gzt_notice where time >= current_date - 4");
        // Builds, from the scheduler's own newsUrl, a URL of the form newsUrl + '/t' + yyyyMMdd of
        // two days ago + '_3.html', matching the third item of that day.
        String synced = ReflectionTestUtils.getField(gztScheduler, "newsUrl") + "/t" + LocalDate.now().minusDays(2).format(DateTimeFormatter.BASIC_ISO_DATE) + "_3.html";
        // Stores that item dated two days back, so the latest stored date is two days ago and this
        // item must not be inserted again.
        jdbc.update("insert into tb_gzt_news values ('gs-t1', '已同步', ?, current_date - 2)", synced);
        ReflectionTestUtils.setField(gztScheduler, "enable", true);
        try {
            gztScheduler.pollingTask();
            // The second run checks that syncing again adds no duplicate rows.
            gztScheduler.pollingTask();
        } finally {
            ReflectionTestUtils.setField(gztScheduler, "enable", false);
        }
        List<String> news = jdbc.queryForList("select url from tb_gzt_news where time >= current_date - 2 order by time desc", String.class);
        // Three news rows are expected from two days ago to today, the seeded row included;
        // ordered newest first, the top one must be today's '_1.html' item.
        assertEquals(3, news.size());
        assertTrue(news.get(0).endsWith("/t" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "_1.html"), news.get(0));
        // Five notices are expected across current_date - 4 to today, which is five days.
        assertEquals(5, jdbc.queryForObject("select count(*) from tb_gzt_notice where time >= current_date - 4", Integer.class));
    }

    @Test
    void itemsOfTheStoredDayNotYetStoredAreSynced() {
        jdbc.update("delete from tb_gzt_news where time >= current_date - 2 or id = 'gs-t1'");
        jdbc.update("delete from tb_gzt_notice where time >= current_date - 4");
        // Seeds one row dated today in each table with a URL the task does not produce, so today
        // is the latest stored date.
        jdbc.update("insert into tb_gzt_news values ('gs-t2', '早间', 'u2', current_date)");
        jdbc.update("insert into tb_gzt_notice values ('gs-t3', '早间', 'u3', current_date)");
        ReflectionTestUtils.setField(gztScheduler, "enable", true);
        try {
            gztScheduler.pollingTask();
        } finally {
            ReflectionTestUtils.setField(gztScheduler, "enable", false);
        }
        // Two rows for today in each table, the seeded one plus the synced one: items on the
        // latest stored date that are not yet stored are still added.
        assertEquals(2, jdbc.queryForObject("select count(*) from tb_gzt_news where time >= current_date", Integer.class));
        assertEquals(2, jdbc.queryForObject("select count(*) from tb_gzt_notice where time >= current_date", Integer.class));
    }
}
