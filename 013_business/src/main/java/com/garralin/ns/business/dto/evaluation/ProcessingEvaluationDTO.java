package com.garralin.ns.business.dto.evaluation;

import lombok.Data;

/**
 * 办件评价参数
 */
@Data
public class ProcessingEvaluationDTO {
}
