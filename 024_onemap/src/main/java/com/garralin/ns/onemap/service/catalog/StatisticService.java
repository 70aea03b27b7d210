/*
 * Reads statistic records through StatisticRepository. It applies a filter string wrapped in a
 * QuerySpecification and a sort string parsed by QueryParamUtil, and returns the rows as a plain
 * list.
 */
package com.garralin.ns.onemap.service.catalog;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.catalog.StatisticRepository;
import com.garralin.ns.onemap.domain.catalog.Statistic;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatisticService {
	private final Logger logger = LoggerFactory.getLogger(StatisticService.class);

	@Autowired
	StatisticRepository statisticDao;

	/**
	 * No paging is applied, so every matching row is loaded.
	 */
	public List<Statistic> queryList(String filterParam, String sortParam) {
		List<Statistic> result = statisticDao.findAll(new QuerySpecification(filterParam),
				QueryParamUtil.parseSortParams(sortParam));
		return result;
	}
}
