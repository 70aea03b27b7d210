/*
 * Registers a bean named planAnalysisItems, a list of plan-analysis checks. Each check pairs a
 * feature class in a named data source with a check name, filter, coverage flag and attribute. The
 * data source service comes in through the constructor and is queried while the bean is built, so
 * that lookup runs at startup. The list holds a single item.
 */
package com.garralin.ns.onemap.support;

import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisFeatureClass;
import com.garralin.ns.onemap.domain.plananalysis.PlanAnalysisItem;
import com.garralin.ns.onemap.service.datacenter.MyDataSourceService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class PlanAnalysisItemsConfiguration {

    /**
     * This is set only by the constructor, and getPlanAnalysisItems relies on it being non-null.
     */
    MyDataSourceService myDataSourceService;

    /**
     * 检查项在这里配置
     */
    @Bean("planAnalysisItems")
    public List<PlanAnalysisItem> getPlanAnalysisItems(){
        List<PlanAnalysisItem> planAnalysisItemList=new ArrayList<>();

        // Looked up by name each time the bean method runs; whatever the service returns is stored
        // as the feature class's data source without a check.
        MyDataSource ds=myDataSourceService.findOneByName("省级库空间库");
        // Builds one check over a feature class, giving its key, shape and area column names, its
        // SRID and its geometry type code.
        PlanAnalysisItem item_1 = PlanAnalysisItem.builder()
                .planAnalysisFeatureClass(PlanAnalysisFeatureClass.builder()
                        .ds(ds)
                        .featureClassName("DMCOREGIS.STBHHX_2018")
                        .keyFieldName("objectid")
                        .srid(4490)
                        .shapeFieldName("shape")
                        .areaFieldName("mj")
                        .geometryType(3)
                        .build())
                .name("是否侵占生态红线")
                .preFilter("")
                .allowCover(false)
                .attribute("lx")
                .build();
        planAnalysisItemList.add(item_1);
        return planAnalysisItemList;
    }


    /**
     * Spring injects the service through this constructor before it calls the bean method, so the
     * data source lookup has a service to call.
     */
    public PlanAnalysisItemsConfiguration(
            MyDataSourceService myDataSourceService){
        this.myDataSourceService=myDataSourceService;
    }
}
