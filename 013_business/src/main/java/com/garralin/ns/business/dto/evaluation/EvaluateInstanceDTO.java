package com.garralin.ns.business.dto.evaluation;

import lombok.Data;

/**
 * 评价办件消息数据
 */
@Data
public class EvaluateInstanceDTO {
}
