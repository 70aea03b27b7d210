/*
 * AiSql call result: the statements produced, each with its layers, in a base result whose tool
 * name the constructor fixes to AiSql.
 */
package com.garralin.ns.ai.tool.aisql;

import com.garralin.ns.ai.base.tool.AiToolCallResult;
import com.garralin.ns.ai.tool.dto.AiSqlResultDTO;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class AiSqlToolCallResult extends AiToolCallResult {
    private List<AiSqlResultDTO> sqlResults;

    public AiSqlToolCallResult() {
        super(AiSqlToolDefinition.TOOL_NAME);
    }
}
