// Stand-in for the maker's class ExecuteResult.
package com.garralin.webstore.input.plugin.model;

import lombok.Data;

@Data
public class ExecuteResult {
    private boolean success;
    private String errorMessage;
}
