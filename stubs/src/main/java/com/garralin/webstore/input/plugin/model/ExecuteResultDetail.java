// Stand-in for the maker's class ExecuteResultDetail.
package com.garralin.webstore.input.plugin.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class ExecuteResultDetail extends ExecuteResult {
    private long totalCount;
    private long successCount;
    private long failCount;
}
