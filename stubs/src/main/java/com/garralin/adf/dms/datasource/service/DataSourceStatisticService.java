// Stand-in for the maker's class DataSourceStatisticService.
package com.garralin.adf.dms.datasource.service;

import com.garralin.adf.dms.datasource.dto.dataset.DatasetDTO;
import com.garralin.adf.dms.datasource.entity.DsStatistic;
import com.garralin.adf.dms.datasource.dto.query.QueryFilterDTO;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataSourceStatisticService {

    @Autowired
    private DataSourceService dataSourceService;

    /** Row count and table size of the dataset; null when it can't be read. */
    public DsStatistic getDataStatistic(String datasetId) {
        try {
            DatasetDTO dataset = dataSourceService.getDatasetDetail(datasetId);
            DsStatistic statistic = new DsStatistic();
            statistic.setDataCount(dataSourceService.queryDataCount(datasetId, new QueryFilterDTO()));
            statistic.setDataSize(dataSourceService.getJdbcTemplate(dataset.getDsKey())
                    .queryForObject("select pg_total_relation_size(?::regclass)", Long.class, dataset.getFullName()));
            return statistic;
        } catch (Exception e) {
            return null;
        }
    }
}
