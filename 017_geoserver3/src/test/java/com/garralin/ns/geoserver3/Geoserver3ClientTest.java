/*
 * Runs the analysis clients end to end on the application's own beans. It saves a single-layer
 * yzfx definition and a glfx that references it by id. It then analyses one polygon both ways: the
 * glfx rows are checked against half the block's total area from projectArea, and the yzfx run is
 * checked through its stored task and cover info. It also checks reverse geocoding of a WKT point
 * and that a second glfx with the same name is refused.
 */
package com.garralin.ns.geoserver3;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.geoserver3.dto.GLFXResult;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFXDetail;
import com.garralin.ns.geoserver3.dto.TbAnalysisGLFX_YZFX;
import com.garralin.ns.geoserver3.dto.TbAnalysisTask;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IGLFXService;
import com.garralin.ns.geoserver3.service.IGeoToolService;
import com.garralin.ns.geoserver3.service.IGeoserver3TaskService;
import com.garralin.ns.geoserver3.service.IYZFXService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The geoserver3 engine clients (real beans, settings from sys_param on local PostgreSQL) against the
 * engine stand-in.
 */
@SpringBootTest(classes = NsApiApplication.class)
class Geoserver3ClientTest {

    @Autowired IYZFXService yzfxService;
    @Autowired IGLFXService glfxService;
    @Autowired IGeoserver3TaskService taskService;
    @Autowired IGeoToolService geoToolService;

    @Test
    void analysesBlocksAgainstTheEngineLayers() {
        TbAnalysisYZFXDetail yzfx = new TbAnalysisYZFXDetail();
        // The nanoTime suffix makes the names unique per run, so existence checks and the
        // duplicate-name rule do not hit rows left by earlier runs.
        yzfx.setName("dltb_yzfx_" + System.nanoTime());
        yzfx.setLayer("DLTB");
        // The saved entity is kept because the glfx item below needs its id.
        yzfx = yzfxService.save(yzfx);
        assertThat(yzfxService.checkIsExist(yzfx.getName())).isTrue();

        TbAnalysisGLFX_YZFX item = new TbAnalysisGLFX_YZFX();
        item.setYzfxId(yzfx.getId());
        item.setYear("2023");
        item.setOrder(1);
        TbAnalysisGLFXDetail glfx = new TbAnalysisGLFXDetail();
        glfx.setName("glfx_" + System.nanoTime());
        glfx.setYzfxList(List.of(item));
        glfx = glfxService.save(glfx);
        assertThat(glfxService.findById(glfx.getId()).getYzfxList()).hasSize(1);

        // a block straddling the 耕地 / 林地 cells at 113E: half of it in each
        String wkt = "POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))";
        Map<String, Object> param = new HashMap<>();
        // One block in the same Blocks/WKT/DK_ID/WKID shape that GeoToolServiceImpl builds for
        // projectArea.
        param.put("Blocks", List.of(Map.of("WKT", wkt, "DK_ID", "1", "WKID", "4490")));
        List<GLFXResult> results = glfxService.analysis(param, glfx.getName());
        assertThat(results).hasSize(1);
        // getResults is cast unchecked to a list of row maps, so a different result shape fails
        // here with a ClassCastException.
        List<Map<String, Object>> rows = (List<Map<String, Object>>) results.get(0).getResults();
        assertThat(rows).extracting(r -> r.get("DLMC")).containsExactlyInAnyOrder("耕地", "林地");
        double total = geoToolService.queryProjectArea(List.of(wkt));
        // Each class row must lie within 1% of the total around half of it; for a total of 400,
        // each MJ must fall between 196 and 204.
        assertThat(rows).allSatisfy(r -> assertThat(((Number) r.get("MJ")).doubleValue()).isCloseTo(total / 2, org.assertj.core.data.Offset.offset(total * 0.01)));

        // Passes a copy, so any changes the call makes to its argument do not reach param.
        JSONObject response = yzfxService.analysis(new HashMap<>(param), yzfx.getName());
        String taskId = response.getString("UniqueTaskID");
        TbAnalysisTask task = taskService.findTaskById(taskId);
        // The test expects the stored task to already report status 200 right after analysis
        // returns.
        assertThat(task.getStatus()).isEqualTo(200);
        assertThat(yzfxService.getCoverInfo(taskId).getJSONObject("Results").getIntValue("count")).isEqualTo(2);

        // lon is null, so encode sends it empty and the WKT point goes in lat alone.
        assertThat(geoToolService.inverseGeoCoding(null, "POINT(113.5 29)")).extracting(v -> v.getDistrict()).containsExactly("乙县");

        // a glfx whose name is taken is refused by the engine
        TbAnalysisGLFXDetail twin = new TbAnalysisGLFXDetail();
        twin.setName(glfx.getName());
        assertThatThrownBy(() -> glfxService.save(twin)).hasMessageContaining("已存在同名服务");
    }
}
