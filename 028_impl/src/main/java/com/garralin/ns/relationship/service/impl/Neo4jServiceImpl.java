/*
 * Builds and queries a Neo4j graph of data-set records, with nodes loaded in pages from HTTP
 * services and linked by matching property values. createNode chooses the GIS or business loader.
 * Each loader fetches a total count, splits it into pages, fetches each page over HTTP and MERGEs
 * it as a batch parameter under a label made of "gw_" plus the data id, with an extra HGIS or BIZ
 * marker label. Relationship creation, deletion and listing then match nodes by those labels. Each
 * database operation opens its own driver and session from the injected bolt settings and closes
 * them before returning.
 */
package com.garralin.ns.relationship.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.relationship.dto.NodeDataSourceDto;
import com.garralin.ns.relationship.dto.ServerConfigDto;
import com.garralin.ns.relationship.service.DataRelationshipService;
import com.garralin.ns.relationship.service.Neo4jService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.neo4j.driver.v1.AuthTokens;
import org.neo4j.driver.v1.Driver;
import org.neo4j.driver.v1.GraphDatabase;
import org.neo4j.driver.v1.Record;
import org.neo4j.driver.v1.Session;
import org.neo4j.driver.v1.StatementResult;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description: Neo4j 服务接口实现
 */

@Service
public class Neo4jServiceImpl implements Neo4jService {

    /**
     * Bolt URI which, together with the user and password below, builds a new driver on every
     * createDrive call.
     */
    @Value("${neo4j.bolt}")
    private String neo4jBolt;

    @Value("${neo4j.user}")
    private String neo4jUser;

    @Value("${neo4j.password}")
    private String neo4jPassword;

    /**
     * Supplies the base URLs of the HTTP services: the layer query, WEBAPP_HOST search and
     * HIGH_GIS_URL.
     */
    @Resource
    private ServerConfigDto serverConfigDto;

    /**
     * Consulted only to count existing relationships before one is re-created.
     */
    @Resource
    private DataRelationshipService dataRelationshipService;

    /**
     * Each call returns a fresh driver that the caller owns and must close, as every method here
     * does.
     */
    public Driver createDrive() {
        return GraphDatabase.driver(neo4jBolt, AuthTokens.basic(neo4jUser, neo4jPassword));
    }

    @Override
    public Integer createNode(NodeDataSourceDto nodeDataSourceDto) {
        // Stays 0 when the DTO is empty; otherwise it becomes the total count reported by the
        // chosen loader.
        Integer nodeCount = 0;
        if (ObjectUtil.isNotEmpty(nodeDataSourceDto)) {
            // Only the exact type "GIS" takes the GIS path; any other type, including null, is
            // loaded as business data.
            if ("GIS".equals(nodeDataSourceDto.getType())) {
                nodeCount = createGisNode(nodeDataSourceDto);
            } else {
                nodeCount = createBusinessNode(nodeDataSourceDto);
            }
        }
        return nodeCount;
    }

    @Override
    public int createDataRelationship(NodeDataSourceDto startLabel,NodeDataSourceDto endLabel, String relationName, String relationType) {
        // Both resources close in reverse order when the block ends, whether it succeeds or
        // throws.
        try (Driver driver = createDrive();
             Session session = driver.session()) {
                //如果已存在此关系名称的关系，则删除
                if (dataRelationshipService.countDataRelationship(startLabel.getDataId(), startLabel.getRelationFiled(), relationName, endLabel.getDataId(), endLabel.getRelationFiled()) > 0) {
                    // Deletes the relationships of this type between the two data sets before
                    // they are re-created below.
                    session.run("MATCH p=(A:" + quoteName("gw_" + startLabel.getDataId()) + ")-[r:" + quoteName(relationName) + "]->(B:" + quoteName("gw_" + endLabel.getDataId()) + ") delete r");

                }
                // The default, used for any relationType other than "1" or "2" (including null),
                // links nodes whose relation fields are equal. "1" links where A's value contains
                // B's, and "2" links the reverse. For example, with "1", A.name "north district"
                // and B.name "north" give A->B.
                String relationTypeString = " where A." + quoteName(startLabel.getRelationFiled()) + "=B." + quoteName(endLabel.getRelationFiled());
                if ("1".equals(relationType)) {
                    relationTypeString = " where A." + quoteName(startLabel.getRelationFiled()) + " CONTAINS B." + quoteName(endLabel.getRelationFiled()) ;
                }else if ("2".equals(relationType)) {
                    relationTypeString = " where B." + quoteName(endLabel.getRelationFiled()) + " CONTAINS A." + quoteName(startLabel.getRelationFiled()) ;
                }
                // The two-label MATCH pairs every A with every B before the WHERE filter, so cost
                // grows with the product of the node counts. MERGE skips pairs that are already
                // linked.
                String cypherStr = "MATCH (A:" + quoteName("gw_" + startLabel.getDataId()) + ") , (B:" + quoteName("gw_" + endLabel.getDataId()) + ")" + relationTypeString+ " MERGE (A)-[:" + quoteName(relationName) + "]->(B)";
                System.out.println(cypherStr);
                // Iterating to the end consumes the result, so the write completes inside this
                // session.
                StatementResult result = session.run(cypherStr);
                while (result.hasNext()) {
                    result.next();
                }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including one from the relationship count lookup, is logged and
            // rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
        // Returns 0 when the relationship was created; failures are thrown.
        return 0;
    }

    @Override
    public boolean deleteDataRelationship(String startDataId, String endDataId, String relationName, String relationType) {
        try (Driver driver = createDrive();
             Session session = driver.session()) {
                // The pattern has no arrow, so relationships with this name are deleted in both
                // directions between the two labels.
                StatementResult result = session.run("MATCH p=(A:" + quoteName("gw_" + startDataId) + ")-[r:" + quoteName(relationName) +  "]-" +"(B:" + quoteName("gw_" + endDataId) + ") delete r");
                while (result.hasNext()) {
                    result.next();
                }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are reported as false here rather than thrown, unlike createDataRelationship.
            return false;
        }
        return true;
    }

    /**
     * 创建GIS节点
     *
     * @param nodeDataSourceDto
     * @return
     */
    private Integer createGisNode(NodeDataSourceDto nodeDataSourceDto) {
        //获取矢量图层中的数据量
        String analysUrl = "";
        // The layer metadata response is read as data -> analys -> url to find the analysis
        // endpoint. If data or analys is blank, analysUrl keeps its initial value.
        String url = serverConfigDto.getNaturalUrl() + serverConfigDto.getQueryLayer();
        String result = HttpUtil.get(url + "?layerId=" + nodeDataSourceDto.getDataId());
        String data = JSONObject.parseObject(result).getString("data");
        if (StringUtils.isNoneBlank(data)) {
            String analys = JSONObject.parseObject(data).getString("analys");
            if (StringUtils.isNoneBlank(analys)) {
                analysUrl = JSONObject.parseObject(analys).getString("url");
            }
        }
        //分批读取
        int featureCount = getWfsCount(analysUrl);
        int simpleCount = 10;
        // Ceiling division into pages of 10. For example, 25 features give (25+9)/10 = 3 pages,
        // and 10 or fewer give 1. Pages here are numbered from 1, unlike the 0-based offsets in
        // the business loader.
        int queryCount = featureCount > simpleCount ? (featureCount + simpleCount - 1) / simpleCount : 1;
        int startIndex = 1;
        // With no features, no driver is opened and 0 is returned.
        if (featureCount > 0) {
            try {
                // The driver is outside the try-with-resources, so the finally below closes it
                // after the session has closed.
                Driver driver = createDrive();
                //创建节点
                try (Session session = driver.session()) {
                    String layerName = nodeDataSourceDto.getDataId();
                    while (startIndex <= queryCount) {

                        Map<String, Object> params = new HashMap<>(8);
                        List<Map<String, Object>> batches = new ArrayList<>();

                        // The request body gives rows per page and the 1-based page number.
                        String param = "{\"Filter\":{\"rows\":" + simpleCount + ",\"page\":" + startIndex + "},\"ApplicationGUID\":\"<APPLICATION_GUID>\"}";
                        String results = HttpUtil.post(analysUrl, param);
                        JSONArray features = JSONObject.parseObject(results)
                                .getJSONArray("Results");
                        // The stream runs only for its side effect on batches. Every value is
                        // passed through String.valueOf, so numbers are stored as strings and null
                        // values as the text "null".
                        features.stream()
                                .map(map -> {
                                    HashMap<String, Object> hashMap = new HashMap<>();
                                    Map info = (Map) map;
                                    //set 结果集
                                    Set<Map.Entry<String, String>> set = info.entrySet();
                                    for (Iterator it = set.iterator(); it.hasNext(); ) {
                                        Map.Entry<String, String> next = (Map.Entry) it.next();
                                        hashMap.put(next.getKey(), String.valueOf(next.getValue()));
                                    }
                                    batches.add(hashMap);
                                    return map;
                                }).collect(Collectors.toList());
                        params.put("batch", batches);
                        String relationField = quoteName(nodeDataSourceDto.getRelationFiled());
                        // The MERGE key is only the relation field. Records that share a value
                        // collapse into one node, and no other property is written.
                        String cypherStr = "UNWIND {batch} AS mynodes MERGE (n:" + quoteName("gw_" + layerName) + ":HGIS {" + relationField + ":mynodes." + relationField + "})";
                        System.out.println(cypherStr);
                        //创建节点
                        StatementResult statementResult = session.run(cypherStr, params);
                        while (statementResult.hasNext()) {
                            statementResult.next();
                        }
                        System.out.println("已更新记录数：" + startIndex);
                        startIndex++;
                    }
                } finally {
                    driver.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        // Returns the count from the count request, not the number of nodes merged.
        return featureCount;
    }

    /**
     * 创建政务数据节点
     *
     * @param nodeDataSourceDto
     * @return
     */
    private Integer createBusinessNode(NodeDataSourceDto nodeDataSourceDto) {
        // Pages of 5000 are read from offset startIndex*5000. For example, 12000 records give
        // (12000+4999)/5000 = 3 pages, at offsets 0, 5000 and 10000. A count below 5000, zero
        // included, still gives one page.
        int simpleCount = 5000;
        Session session = null;
        Driver driver = null;
        //分批读取
        int featureCount = getBizCount(nodeDataSourceDto.getDataId());
        int queryCount = featureCount < simpleCount ? 1 : (featureCount + simpleCount - 1) / simpleCount;
        int startIndex = 0;
        try {
            driver = createDrive();
            session = driver.session();
            // The index is created on the gw_ data id label before any batch is written.
            createIndex(session, "gw_" + nodeDataSourceDto.getDataId());
            // The request body is reused for every page; only "from" changes inside the loop.
            JSONObject jsonObject = new JSONObject();
            String sentUrl = serverConfigDto.getWEBAPP_HOST() + "/highgis-maintence/rest/resource/dataserviceinfo/search/" + nodeDataSourceDto.getDataId();
            jsonObject.put("size", simpleCount);
            jsonObject.put("query", JSONObject.parse(""));
            // Only gid and the relation field are requested, which are the two properties written
            // below.
            jsonObject.put("field", Arrays.asList("gid", nodeDataSourceDto.getRelationFiled()));
            while (startIndex < queryCount) {
                jsonObject.put("from", startIndex * simpleCount);
                String result = HttpUtil.post(sentUrl, jsonObject);
                Map<String, Object> params = new HashMap<>(8);
                List<Map<String, Object>> batches = new ArrayList<>();
                JSONArray features = JSONObject.parseObject(result).getJSONObject("data")
                        .getJSONArray("dataSource");
                // Each row map uses the unquoted field name as its key, which the quoted property
                // access row.`field` in the Cypher resolves to.
                features.forEach(item -> {
                    JSONObject obj = (JSONObject) item;
                    String gid = obj.getString("gid");
                    String relationFiled = obj.getString(nodeDataSourceDto.getRelationFiled());
                    Map<String, Object> map = new HashMap<>(8);
                    map.put("gid", gid);
                    map.put(nodeDataSourceDto.getRelationFiled(), relationFiled);
                    batches.add(map);
                });
                params.put("batch", batches);
                String relationField = quoteName(nodeDataSourceDto.getRelationFiled());
                // Nodes are keyed on gid under the gw_ data id label plus BIZ. SET += updates the
                // two listed properties and leaves others on the node as they are.
                String cypherStr = "UNWIND {batch} AS row MERGE (n:" + quoteName("gw_" + nodeDataSourceDto.getDataId()) + ":BIZ {gid:row.gid})" + "SET n+= {gid: row.gid," + relationField + ": row." + relationField + "}";
                //创建节点
                StatementResult statementResult = session.run(cypherStr, params);
                while (statementResult.hasNext()) {
                    statementResult.next();
                }
                // The printed figure counts finished pages, not records.
                startIndex++;
                System.out.println("已更新记录数：" + startIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // These close calls run after both success and failure. The null checks cover a
            // createDrive or session() call that threw.
            if (session != null) {
                session.close();
            }
            if (driver != null) {
                driver.close();
            }
        }
        // Returns the totalCount reported by the search service.
        return featureCount;
    }

    /**
     * 根据业务id获取节点关系列表
     *
     * @param dataId 业务数据id
     * @return
     */
    @Override
    public List<NodeDataSourceDto> getNodeRelationshipListByDataIdAndGid(String dataId, String field) {
        // One entry is built per returned row, that is, per relationship type and neighbour label
        // list.
        List<NodeDataSourceDto> nodeDataSourceDtoList = new ArrayList<>();
        try (Driver driver = createDrive();
             Session session = driver.session()) {
            // The undirected pattern counts neighbours linked in either direction, grouped by
            // relationship type and by the neighbour's full label list.
            String cypherStr = "match p=(n:" + quoteName("gw_" + dataId) + ")-[r]-(m) return type(r) as r,labels(m) as labels,count(m) as count";
            System.out.println(cypherStr);
            StatementResult result = session.run(cypherStr);
            while (result.hasNext()) {
                Record record = result.next();
                Map<String, Object> dataMap = record.asMap();
                String relation = (String) dataMap.get("r");
                // The driver's list is copied into an ArrayList because marker labels are removed
                // from it below.
                List<String> labels = new ArrayList<>((List) dataMap.get("labels"));
                Long count = (Long) dataMap.get("count");
                NodeDataSourceDto nodeDataSourceDto = new NodeDataSourceDto();
                nodeDataSourceDto.setRelation(relation);
                // BIZ maps to type BIZ and HGIS to type GIS. The data id is the first label left
                // after the marker is removed, without its gw_ prefix. If neither marker is
                // present, type and data id stay unset.
                if (labels.contains("BIZ")) {
                    labels.remove("BIZ");
                    nodeDataSourceDto.setType("BIZ");
                    nodeDataSourceDto.setDataId(StringUtils.removeStart(labels.get(0), "gw_"));
                } else if (labels.contains("HGIS")) {
                    labels.remove("HGIS");
                    nodeDataSourceDto.setType("GIS");
                    nodeDataSourceDto.setDataId(StringUtils.removeStart(labels.get(0), "gw_"));
                }
                // count is the number of matched paths for this group, from count(m).
                nodeDataSourceDto.setDataCount(count);
                nodeDataSourceDtoList.add(nodeDataSourceDto);
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return nodeDataSourceDtoList;
    }

    /**
     * 创建数据索引
     *
     * @param session
     * @param dataId
     */
    private void createIndex(Session session, String dataId) {
        // Builds an index on gid for the given label. createBusinessNode calls this with the gw_
        // label before writing each data set.
        StatementResult statementResult = session.run("CREATE INDEX ON:" + quoteName(dataId) + "(gid)");
        while (statementResult.hasNext()) {
            statementResult.next();
        }
    }

    /**
     * 以反引号包裹标签、关系类型或属性名
     *
     * @param name
     * @return
     */
    private static String quoteName(String name) {
        // Wraps the name in backticks and doubles any backtick inside it, so a`b becomes `a``b`. A
        // null name becomes `null` through String.valueOf.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * 获取政务数据数量
     *
     * @param dataId
     * @return
     */
    private Integer getBizCount(String dataId) {
        // Asks for a single record only to read data.totalCount. A null totalCount would fail when
        // createBusinessNode unboxes it into an int.
        JSONObject jsonObject = new JSONObject();
        String sentUrl = serverConfigDto.getWEBAPP_HOST() + "/highgis-maintence/rest/resource/dataserviceinfo/search/" + dataId;
        jsonObject.put("size", 1);
        jsonObject.put("from", 0);
        jsonObject.put("field", Collections.singletonList("gid"));
        String result = HttpUtil.post(sentUrl, jsonObject);
        Integer count = JSONObject.parseObject(result).getJSONObject("data").getInteger("totalCount");
        return count;
    }

    /**
     * 获取wfs数据数量
     *
     * @param layerName
     * @param cqlFilter
     * @return
     */
    private Integer getWfsCount(String layerName, String cqlFilter) {
        // The count is taken from totalFeatures in a one-feature WFS GetFeature response, and
        // cqlFilter is appended to the URL unchanged.
        String url = serverConfigDto.getHIGH_GIS_URL();
        String result = HttpUtil.get(url + "/ows?typename=" + layerName + "&startIndex=0&count=1&srsName=EPSG:4490&service=WFS&request=GetFeature&outputFormat=application/json&version=2.0.0&filterName=the_geom&returnOnlyId=ture&clip=false&change=false&precision=20" + cqlFilter);
        Integer count = JSONObject.parseObject(result).getInteger("totalFeatures");
        return count;
    }

    /**
     * 获取矢量自然资源数据数量
     *
     * @param analysUrl
     * @return
     */
    private Integer getWfsCount(String analysUrl) {
        // The request carries no Filter, so the count is the size of the Results array that comes
        // back, not a total field.
        String post = HttpUtil.post(analysUrl, "{\n" + "\t\"ApplicationGUID\": \"<APPLICATION_GUID>\"\n" + "}");
        JSONArray results = JSONObject.parseObject(post).getJSONArray("Results");
        return results.size();
    }
}
