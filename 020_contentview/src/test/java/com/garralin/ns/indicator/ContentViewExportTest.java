/*
 * Exercises two project-list exports inside the application context. It creates a parcel table,
 * registers indicators that point at it, runs the exports into mock responses, and reads the
 * produced workbooks back with EasyExcel. The first export is checked for its title, year,
 * per-parcel sums and final total row. An indicator lacking its third value must fail, and the
 * second export must list only the chosen project's record.
 */
package com.garralin.ns.indicator;

import com.alibaba.excel.EasyExcel;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.indicator.dto.XMConfig;
import com.garralin.ns.indicator.entity.TbIndexContentViewConfig;
import com.garralin.ns.indicator.service.imp.contentview.XZDLHCContentViewXM;
import com.garralin.ns.indicator.service.imp.contentview.YDJCTBFXContentViewXM;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 按项目列表形式的 Excel 导出（020_contentview）在主服务的上下文中运行，数据取自指标的数据集
 */
@SpringBootTest(classes = NsApiApplication.class)
class ContentViewExportTest {

    @Autowired
    XZDLHCContentViewXM xzdlhcContentViewXM;
    @Autowired
    YDJCTBFXContentViewXM ydjctbfxContentViewXM;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void exportsProjectRowsByTemplate() throws Exception {
        jdbcTemplate.execute("create table if not exists t_cv_dk (gid serial primary key, xmmc text, nd text, dkmc text, dlbm text, dlmj double precision, tbbh text, dlmc text)");
        // Clearing the table keeps rows from earlier runs out of the sums.
        jdbcTemplate.update("delete from t_cv_dk");
        jdbcTemplate.update("insert into t_cv_dk (xmmc, nd, dkmc, dlbm, dlmj, tbbh, dlmc) values"
                + " ('项目A','2025','地块1','0101',10000,'T1','水田'), ('项目A','2025','地块1','0301',5000,'T2','乔木林地'),"
                + " ('项目A','2025','地块2','0102',20000,'T3','水浇地'), ('项目B','2025','地块9','0101',1,'T9','水田')");
        jdbcTemplate.update("delete from ch_stat_indicator where id in ('cv1', 'cv2')");
        // cv2 repeats cv1 except that its third value, nd for cv1, is null.
        jdbcTemplate.update("insert into ch_stat_indicator values ('cv1', 'default:public.t_cv_dk', 'nd', 'dkmc,dlbm', 'dlmj'), ('cv2', 'default:public.t_cv_dk', null, 'dkmc,dlbm', 'dlmj')");
        XMConfig xmConfig = new XMConfig();
        xmConfig.setXmmcFieldName("xmmc");
        TbIndexContentViewConfig config = new TbIndexContentViewConfig();
        config.setIndexId("cv1");
        config.setTag(xmConfig);

        MockHttpServletResponse response = new MockHttpServletResponse();
        xzdlhcContentViewXM.contentByExcel(response, config, "项目A");
        // headRowNumber(0) returns every row, title rows included, keyed by zero-based column
        // index.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(response.getContentAsByteArray())).headRowNumber(0).sheet().doReadSync();
        assertThat(rows.get(0).get(0)).isEqualTo("项目A现状地类核查结果表（单位：公顷）");
        // Row 1 carries the year from nd. In the parcel rows, areas come out divided by 10000:
        // parcel 1 has 10000 under 0101 and 5000 under 0301, giving a total of 1.5, column 4 at 1
        // and column 6 at 0.5. Parcel 2 gives 2, 2 and 0, and the 项目B row is filtered out.
        assertThat(rows.get(1).get(0)).startsWith("年度：2025");
        // 地块按名称汇总，耕地（01）与林地（03）分列，总计行在最后
        assertThat(rows.subList(3, 6)).extracting(r -> r.get(1) + ":" + r.get(2) + ":" + r.get(4) + ":" + r.get(6))
                .containsExactlyInAnyOrder("地块1:1.5:1:0.5", "地块2:2:2:0", "总计:3.5:3:0.5");
        // The two parcel rows may come in either order, but the total is pinned to row 5.
        assertThat(rows.get(5).get(1)).isEqualTo("总计");

        config.setIndexId("cv2");
        // Without the third value, the export is expected to throw this message.
        assertThatThrownBy(() -> xzdlhcContentViewXM.contentByExcel(new MockHttpServletResponse(), config, "项目A"))
                .hasMessage("未设置时序字段");

        config.setIndexId("cv1");
        MockHttpServletResponse list = new MockHttpServletResponse();
        ydjctbfxContentViewXM.contentByExcel(list, config, "项目B");
        rows = EasyExcel.read(new ByteArrayInputStream(list.getContentAsByteArray())).headRowNumber(0).sheet().doReadSync();
        assertThat(rows.get(0).get(0)).isEqualTo("项目B月度监测图斑分析结果表");
        // Only the single 项目B record follows the three leading rows, and it is numbered 1.
        assertThat(rows).hasSize(4);
        assertThat(rows.get(3).get(0) + ":" + rows.get(3).get(1) + ":" + rows.get(3).get(3)).isEqualTo("1:T9:水田");
    }
}
