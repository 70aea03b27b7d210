/*
 * Checks TaskRunner's daily job without waiting for midnight. It seeds two tb_share_dataservice
 * rows with counts 5 and 9, starts the runner with isRunTask forced on, then fires Hutool
 * CronUtil's task table at two chosen instants.
 */
package com.garralin.ns.task;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.cron.CronUtil;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.task.configuration.TaskRunner;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/** The daily TaskRunner job: started with spring.isRunTask on, at 00:00:00 it sets the data services' view counts to 0. */
@SpringBootTest(classes = NsApiApplication.class)
class TaskRunnerTest {

    @Autowired
    private TaskRunner taskRunner;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @AfterEach
    void stopScheduler() {
        CronUtil.stop();
    }

    @Test
    void midnightJobResetsTheViewCounts() throws Exception {
        jdbcTemplate.update("delete from tb_share_dataservice where f_id in ('runner-1', 'runner-2')");
        jdbcTemplate.update("insert into tb_share_dataservice (f_id, f_name, f_count) values ('runner-1', 'a', 5), ('runner-2', 'b', 9)");
        // Reset in finally so that other tests sharing this Spring context see the flag off again,
        // even if run throws.
        ReflectionTestUtils.setField(taskRunner, "isRunTask", true);
        try {
            taskRunner.run(null);
        } finally {
            ReflectionTestUtils.setField(taskRunner, "isRunTask", false);
        }

        // one second past midnight is not the job's time; midnight is
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        CronUtil.getScheduler().getTaskTable().executeTaskIfMatch(CronUtil.getScheduler(), midnight + 1000);
        // executeTaskIfMatch hands matching tasks to the scheduler's executors rather than running
        // them here, so the test waits; an untouched 5 + 9 = 14 shows the job did not run.
        Thread.sleep(500);
        assertThat(counts()).isEqualTo(14);
        CronUtil.getScheduler().getTaskTable().executeTaskIfMatch(CronUtil.getScheduler(), midnight);
        // Polls up to 50 × 100 ms for the asynchronous job to zero both counts.
        for (int i = 0; i < 50 && counts() != 0; i++) {
            Thread.sleep(100);
        }
        assertThat(counts()).isZero();
    }

    private int counts() {
        // If neither row exists the sum is null, and unboxing it into the int return throws.
        return jdbcTemplate.queryForObject("select sum(f_count) from tb_share_dataservice where f_id in ('runner-1', 'runner-2')", Integer.class);
    }
}
