/*
 * Keeps one static, process-wide list of predicates for finished tasks, in registration order. The
 * getter returns that live list itself.
 */
package com.garralin.ns.task.constant;

import com.garralin.ns.task.entity.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class TaskListener {

    private static List<Predicate<Task>> taskFinishedList = new ArrayList<>();

    public static void addTaskFinishedListener(Predicate<Task> listener) {
        taskFinishedList.add(listener);
    }

    public static List<Predicate<Task>> getTaskFinishedListeners() {
        return taskFinishedList;
    }

}
