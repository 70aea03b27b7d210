/*
 * Keeps one process-wide static list of Task predicates for finished-task callbacks. Registration
 * appends to it, and the getter hands out that same list.
 */
package com.garralin.ns.onemap.djtj.listener;

import com.garralin.ns.onemap.djtj.entity.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * 定时任务监听
 *
 */
public class TaskListener {

    /**
     * Plain ArrayList: keeps registration order and does not filter duplicates.
     */
    private static List<Predicate<Task>> taskFinishedList = new ArrayList<>();

    public static void addTaskFinishedListener(Predicate<Task> listener) {
        taskFinishedList.add(listener);
    }

    public static List<Predicate<Task>> getTaskFinishedListeners() {
        // Returns the live list itself, so callers see later registrations and any change they
        // make alters it.
        return taskFinishedList;
    }
}
