package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalSolution;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.CrudRepository;

/**
 * 分析方案配置
 */
public interface AnalSolutionRepository extends CrudRepository<AnalSolution, String>, JpaSpecificationExecutor<AnalSolution> {
}
