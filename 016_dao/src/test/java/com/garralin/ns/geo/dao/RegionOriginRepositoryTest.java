/*
 * A JPA slice test against a local PostgreSQL/PostGIS database rather than an embedded one. It
 * runs the geo SQL script before the test. It saves one square county polygon and checks that
 * queryRegionByGeomAndLevels matches by both point containment and level.
 */
package com.garralin.ns.geo.dao;

import static org.assertj.core.api.Assertions.assertThat;

import com.garralin.ns.geo.domain.Region;
import com.garralin.ns.geo.domain.RegionOrigin;
import com.garralin.ns.geo.util.GeometryUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.orm.jpa.DataJpaTest;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.test.context.jdbc.Sql;

/**
 * 区划仓库在本机 PostGIS 上：建表脚本 + 点落区查询（上下文启动即校验三个仓库的全部 JPQL 构造表达式）。
 */
@DataJpaTest(properties = {
        "spring.datasource.url=jdbc:postgresql://localhost:5432/ns",
        "spring.datasource.username=ns",
        "spring.datasource.password=ns",
        "spring.jpa.properties.hibernate.dialect=org.hibernate.spatial.dialect.postgis.PostgisPG95Dialect",
        "spring.flyway.enabled=false"})
@AutoConfigureTestDatabase(replace = AutoConfigureTestDatabase.Replace.NONE)
@Sql("classpath:db/sys/V1_2__geo.sql")
class RegionOriginRepositoryTest {

    // A minimal boot configuration that limits entity and repository scanning to the packages of
    // Region and RegionRepository. This lets the slice start without the application's own
    // configuration.
    @SpringBootConfiguration
    @EntityScan(basePackageClasses = Region.class)
    @EnableJpaRepositories(basePackageClasses = RegionRepository.class)
    static class Config {
    }

    @Autowired
    private RegionOriginRepository regionOriginRepository;

    @Test
    void queryRegionByGeomAndLevels_findsTheRegionHoldingThePoint() {
        // The four numbers 108, 27, 109, 28 equal the extent of the polygon set next. The 3
        // matches the level passed in the first query.
        RegionOrigin county = new RegionOrigin("测试县", "459901", "459900", 108.0, 27.0, 109.0, 28.0, "ceshixian", "45", 3, 0);
        county.setGeometry(GeometryUtil.wkt2Geometry("POLYGON((108 27, 109 27, 109 28, 108 28, 108 27))"));
        regionOriginRepository.save(county);

        // The point lies inside the square, at longitude 108.7 within 108–109 and latitude 27.5
        // within 27–28.
        RegionOrigin found = regionOriginRepository.queryRegionByGeomAndLevels("POINT(108.7 27.5)", 3);
        assertThat(found.getCode()).isEqualTo("459901");
        assertThat(found.getName()).isEqualTo("测试县");
        // The same point at level 2 finds nothing, so the level filters the result as well as the
        // geometry.
        assertThat(regionOriginRepository.queryRegionByGeomAndLevels("POINT(108.7 27.5)", 2)).isNull();
        // Longitude 110.5 lies outside 108–109, so no region contains this point.
        assertThat(regionOriginRepository.queryRegionByGeomAndLevels("POINT(110.5 27.5)", 3)).isNull();
    }
}
