/*
 * End-to-end check of the graph service inside a running context. It seeds source rows by HTTP PUT
 * to the webapp data endpoint, builds nodes, links the project set kg_xm to the others through the
 * xmbh field, and then lists and deletes those links. The asserted counts follow from the seeded
 * rows, and every relationship is removed again so that kg_xm's list ends empty.
 */
package com.garralin.ns.relationship;

import cn.hutool.http.HttpRequest;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.relationship.dto.NodeDataSourceDto;
import com.garralin.ns.relationship.dto.ServerConfigDto;
import com.garralin.ns.relationship.service.Neo4jService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * 知识图谱（028_impl）：业务数据建节点、按字段建关系、查询与删除关系，在 Neo4j 3.5（bolt）上运行
 */
@SpringBootTest(classes = NsApiApplication.class)
class Neo4jGraphTest {

    @Autowired
    Neo4jService neo4jService;
    @Autowired
    ServerConfigDto serverConfigDto;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void buildsBusinessNodesRelatesAndQueries() {
        // Seeding base: each PUT body is the full row set stored for one data id.
        String data = serverConfigDto.getWEBAPP_HOST() + "/highgis-maintence/data/";
        HttpRequest.put(data + "kg_xm").body("[{\"gid\":\"1\",\"xmbh\":\"X1\"},{\"gid\":\"2\",\"xmbh\":\"X2\"}]").execute();
        HttpRequest.put(data + "kg_dk").body("[{\"gid\":\"7\",\"xmbh\":\"X1\"},{\"gid\":\"8\",\"xmbh\":\"X1\"},{\"gid\":\"9\",\"xmbh\":\"X3\"}]").execute();
        // One node per row: two kg_xm rows and three kg_dk rows.
        assertThat(neo4jService.createNode(node("kg_xm"))).isEqualTo(2);
        assertThat(neo4jService.createNode(node("kg_dk"))).isEqualTo(3);
        // 矢量图层（GIS）按关联字段合并节点，返回分析服务报告的要素数
        HttpRequest.put(data + "kg_tb").body("[{\"OBJECTID\":1,\"xmbh\":\"X2\"},{\"OBJECTID\":2,\"xmbh\":\"X2\"}]").execute();
        NodeDataSourceDto layer = node("kg_tb");
        layer.setType("GIS");
        assertThat(neo4jService.createNode(layer)).isEqualTo(2);
        // 空请求不建节点
        assertThat(neo4jService.createNode(null)).isZero();

        // Links projects to kg_dk rows under kg_包含 and to layer features under kg_落位.
        neo4jService.createDataRelationship(node("kg_xm"), node("kg_dk"), "kg_包含", "0");
        neo4jService.createDataRelationship(node("kg_xm"), layer, "kg_落位", "0");
        List<NodeDataSourceDto> related = neo4jService.getNodeRelationshipListByDataIdAndGid("kg_xm", null);
        // kg_dk rows 7 and 8 both carry X1, which is a project's xmbh, so that count is 2. Both
        // kg_tb features carry X2 and merge into one node, so that count is 1 even though
        // createNode reported 2.
        assertThat(related).extracting(n -> n.getRelation() + ":" + n.getType() + ":" + n.getDataId() + ":" + n.getDataCount())
                .containsExactlyInAnyOrder("kg_包含:BIZ:kg_dk:2", "kg_落位:GIS:kg_tb:1");
        // 同名关系也在 kg_xm 与 kg_tb 之间：重建 kg_xm→kg_dk 的关系不删它
        neo4jService.createDataRelationship(node("kg_xm"), layer, "kg_包含", "0");
        // Removing kg-t1 first lets the insert succeed again on a rerun.
        jdbc.update("delete from tb_data_relationship where f_id = 'kg-t1'");
        jdbc.update("insert into tb_data_relationship(f_id, f_startdataid, f_startfield, f_relationname, f_enddataid, f_endfield)"
                + " values ('kg-t1', 'kg_xm', 'xmbh', 'kg_包含', 'kg_dk', 'xmbh')");
        neo4jService.createDataRelationship(node("kg_xm"), node("kg_dk"), "kg_包含", "0");
        assertThat(neo4jService.getNodeRelationshipListByDataIdAndGid("kg_xm", null)).extracting(n -> n.getRelation() + ":" + n.getDataId())
                .contains("kg_包含:kg_dk", "kg_包含:kg_tb");
        // Removes both kg_xm to kg_tb relationships, which leaves only the one to kg_dk.
        neo4jService.deleteDataRelationship("kg_xm", "kg_tb", "kg_包含", "0");
        neo4jService.deleteDataRelationship("kg_xm", "kg_tb", "kg_落位", "0");

        neo4jService.deleteDataRelationship("kg_xm", "kg_dk", "kg_包含", "0");
        // All three relationships are gone, so nothing is listed.
        assertThat(neo4jService.getNodeRelationshipListByDataIdAndGid("kg_xm", null)).isEmpty();

        // 超过一页（十条）的矢量图层：每页的要素都建节点，第二页的 X1 也与项目相连
        String big = "kg_tb" + System.nanoTime();
        StringBuilder rows = new StringBuilder("[");
        for (int i = 1; i <= 11; i++) {
            rows.append("{\"OBJECTID\":").append(i).append(",\"xmbh\":\"Y").append(i).append("\"},");
        }
        HttpRequest.put(data + big).body(rows + "{\"OBJECTID\":12,\"xmbh\":\"X1\"}]").execute();
        NodeDataSourceDto bigLayer = node(big);
        bigLayer.setType("GIS");
        // Eleven Y rows plus one X1 row make 12 features.
        assertThat(neo4jService.createNode(bigLayer)).isEqualTo(12);
        neo4jService.createDataRelationship(node("kg_xm"), bigLayer, "kg_落位", "0");
        // Only feature 12 shares X1 with a project, so the count is 1. containsExactly also proves
        // that no earlier relationship is left.
        assertThat(neo4jService.getNodeRelationshipListByDataIdAndGid("kg_xm", null)).extracting(n -> n.getRelation() + ":" + n.getDataId() + ":" + n.getDataCount())
                .containsExactly("kg_落位:" + big + ":1");
        neo4jService.deleteDataRelationship("kg_xm", big, "kg_落位", "0");
    }

    /**
     * Every node built here is BIZ and joins on xmbh; callers switch the type to GIS for layers.
     */
    private static NodeDataSourceDto node(String dataId) {
        NodeDataSourceDto dto = new NodeDataSourceDto();
        dto.setType("BIZ");
        dto.setDataId(dataId);
        dto.setRelationFiled("xmbh");
        return dto;
    }
}
