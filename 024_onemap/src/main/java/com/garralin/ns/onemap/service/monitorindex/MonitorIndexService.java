/*
 * A thin service over MonitorIndexRepository that saves, deletes, pages and fetches monitoring
 * indexes, and lists their id and name pairs sorted by name.
 */
package com.garralin.ns.onemap.service.monitorindex;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.monitorindex.MonitorIndexRepository;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndex;
import com.garralin.ns.onemap.dto.monitorindex.MonitorIndexSimpleItem;
import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class MonitorIndexService {

    /**
     * Assigned only through the constructor.
     */
    MonitorIndexRepository monitorIndexRepository;

    public MonitorIndex save(MonitorIndex factorItem) {
        return monitorIndexRepository.save(factorItem);
    }

    public void delete(String id) {
        monitorIndexRepository.deleteById(id);
    }

    /**
     * start is the zero-based page index given to PageRequest. The filter and sort strings are
     * parsed by QuerySpecification and QueryParamUtil.
     */
    public Page<MonitorIndex> queryByFilter(String filterParam, String sortParam, int start, int limit) {

        return monitorIndexRepository.findAll(new QuerySpecification(filterParam),
                PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));

    }

    public MonitorIndex findOne(String id) {
        // Returns null for an unknown id.
        return monitorIndexRepository.findById(id).orElse(null);
    }

    public List<MonitorIndexSimpleItem> findAllSimpleItems() {

        // Loads every index and copies the Iterable into a list so it can be streamed. It then
        // sorts by name and keeps only the id and name of each.
        return Lists.newArrayList(monitorIndexRepository.findAll())
                .stream()
                .sorted(Comparator.comparing(MonitorIndex::getName))
                .map(i -> MonitorIndexSimpleItem.builder().id(i.getId()).name(i.getName()).build())
                .collect(Collectors.toList());
    }

    public MonitorIndexService(MonitorIndexRepository monitorIndexRepository) {
        this.monitorIndexRepository = monitorIndexRepository;
    }
}
