/*
 * Reply to a task creation call, with a success flag, a message and the new task id as a string.
 */
package com.garralin.ns.onemap.dto.distribute;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TaskCreateResponse {
    private Boolean flag;
    private String msg;
    private String taskid;
}
