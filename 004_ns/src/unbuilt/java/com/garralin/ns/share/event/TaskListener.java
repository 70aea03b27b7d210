/*
 * Keeps one static, process-wide list of task-finished predicates: callers register with
 * addTaskFinishedListener and read back that same list object, not a copy.
 */
package com.garralin.ns.share.event;

import com.garralin.ns.share.entity.Task;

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
