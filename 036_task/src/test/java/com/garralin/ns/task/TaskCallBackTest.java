/*
 * Integration test of the scheduler callback. It saves a local task with a unique jobId and
 * registers a finished-listener through a static call. It then calls /task/callBack with that
 * jobId as taskId. It checks that the stored task took the status, progress and start time, and
 * that the listener received the task's id.
 */
package com.garralin.ns.task;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.TaskController;
import com.garralin.ns.common.enums.EnumTaskStatus;
import com.garralin.ns.task.constant.TaskListener;
import com.garralin.ns.task.entity.Task;
import com.garralin.ns.task.service.TaskService;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** The scheduler's callback /task/callBack, run behind the licence check on the started main server's beans. */
@SpringBootTest(classes = NsApiApplication.class)
class TaskCallBackTest {

    @Autowired
    private TaskController taskController;

    @Autowired
    private TaskService taskService;

    @Test
    void callBackUpdatesTheTaskByJobIdAndTellsTheListeners() throws Exception {
        Task task = new Task();
        // nanoTime modulo 10^9 fits in an int and makes a clash with an existing jobId unlikely.
        task.setJobId((int) (System.nanoTime() % 1_000_000_000));
        task.setName("callback test");
        // After add, the task carries its generated id, which getById and the listener check below
        // rely on.
        taskService.add(task, false);
        List<String> finished = new ArrayList<>();
        TaskListener.addTaskFinishedListener(t -> finished.add(t.getId()));

        MockMvc mvc = MockMvcBuilders.standaloneSetup(taskController).build();
        // The callback finds the task by its jobId, sent as taskId, not by the local id.
        mvc.perform(get("/task/callBack").param("taskId", task.getJobId().toString())
                        .param("status", "Succeed").param("progress", "100")
                        .param("startTime", "2026-01-02 03:04:05"))
                .andExpect(status().isOk());

        Task stored = taskService.getById(task.getId());
        // The text "Succeed" must be stored as the value of EnumTaskStatus.Succeed.
        assertThat(stored.getStatus()).isEqualTo(EnumTaskStatus.Succeed.value);
        assertThat(stored.getProgress()).isEqualTo(100);
        assertThat(stored.getStartTime()).isNotNull();
        // A Succeed callback must notify finished-listeners with this task.
        assertThat(finished).contains(task.getId());
    }
}
