/*
 * Serves operation-log queries in two ways: a paged search when both the page number and the row
 * count are given, and a full unpaged export. The export turns each log into a map keyed by the
 * export labels of fields annotated with BeanExportField. Both paths pass the same log object to
 * the mapper's getBusinessOperationLogPage overloads as the holder of the filter conditions. The
 * export converts the type code to its description and formats the operating time.
 */
package com.garralin.ns.rule.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.rule.annotation.BeanExportField;
import com.garralin.ns.rule.config.MyBatisQueryConfig;
import com.garralin.ns.rule.entity.BusinessOperationLog;
import com.garralin.ns.rule.enumerate.EnumBusinessOperateType;
import com.garralin.ns.rule.mapper.BusinessOperationLogMapper;
import com.garralin.ns.rule.service.BusinessOperationLogService;
import com.garralin.ns.rule.util.BeanChangeUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 业务操作日志表 服务实现类
 * </p>
 */
@Service
public class BusinessOperationLogServiceImpl extends ServiceImpl<BusinessOperationLogMapper, BusinessOperationLog> implements BusinessOperationLogService {

    @Resource
    private MyBatisQueryConfig myBatisQueryConfig;

    @Override
    public IPage<BusinessOperationLog> getBusinessOperationLogPage(BusinessOperationLog businessOperationLog) {
        // Both paging values must be present; if either is missing, an empty Page with no records
        // is returned instead of running a query.
        if (ObjectUtil.isNotEmpty(businessOperationLog.getPage()) && ObjectUtil.isNotEmpty(businessOperationLog.getRows())) {
            // Page takes the current page number, then the page size; for example, page 2 with
            // rows 20 asks for records 21 to 40.
            Page<BusinessOperationLog> businessOperationLogPage = new Page<>(businessOperationLog.getPage(), businessOperationLog.getRows());
            IPage<BusinessOperationLog> businessOperationLogIPage = baseMapper.getBusinessOperationLogPage(businessOperationLogPage, businessOperationLog);
            return businessOperationLogIPage;
        }
        return new Page<>();
    }

    @Override
    public List<Map<String, Object>> getExportBusinessOperationLogList(BusinessOperationLog businessOperationLog) throws Exception {
        List<Map<String, Object>> exportDataList = new ArrayList<>();
        // This overload takes no Page, so every matching log is loaded for export.
        List<BusinessOperationLog> businessOperationLogList = baseMapper.getBusinessOperationLogPage(businessOperationLog);
        if (ObjectUtil.isNotEmpty(businessOperationLogList)) {
            Field[] fields = BusinessOperationLog.class.getDeclaredFields();
            // Only fields declared on BusinessOperationLog itself that carry BeanExportField
            // become columns; getDeclaredFields does not see inherited fields.
            List<Field> beanExportFields = Arrays.stream(fields).filter(field -> ObjectUtil.isNotNull(field.getAnnotation(BeanExportField.class)))
                    .collect(Collectors.toList());
            for(BusinessOperationLog log : businessOperationLogList){
                // Keys are the fieldDesc labels, so if two fields share a label, only the later
                // one's value stays in the row.
                Map<String, Object> map = new HashMap<>(10);
                beanExportFields.forEach(field -> {
                    BeanExportField beanExportField = field.getAnnotation(BeanExportField.class);
                    // The numeric type is shown as its operation description, so 5 becomes 编辑规则项;
                    // a number the enum does not list is shown with NewBusiness's description.
                    if("type".equals(field.getName())){
                        map.put(beanExportField.fieldDesc(), EnumBusinessOperateType.getEnumBusinessOperateType(Convert.toInt(BeanChangeUtil.getFieldValue(field.getName(),
                                log))).description);
                    }else if("operatingTime".equals(field.getName())){
                        // The operating time is rendered as text with year-month-day and 24-hour
                        // hour:minute:second.
                        map.put(beanExportField.fieldDesc(), DateUtil.format(Convert.toDate(BeanChangeUtil.getFieldValue(field.getName(),
                                log)), "yyyy-MM-dd HH:mm:ss"));
                    }else{
                        map.put(beanExportField.fieldDesc(), BeanChangeUtil.getFieldValue(field.getName(),
                                log));
                    }

                });
                exportDataList.add(map);
            }
        }
        return exportDataList;
    }
}
