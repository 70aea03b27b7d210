/*
 * Manages registered data-source records and reads metadata from the databases they point at.
 * Record methods go straight to MyDataSourceRepository or SimpleDataSourceRepository, with filter
 * and sort strings turned into specifications and Sort objects. Metadata methods load a
 * MyDataSource by id and ask DataSourceFactory for the IDatasource that matches it. They then
 * either take a JdbcTemplate from it and run catalog SQL chosen by the source's type code, or
 * delegate the GDB queries to it. queryFeatureClassPage also reads GdbFeatureClassService's list
 * to mark which tables are already registered locally.
 */
package com.garralin.ns.onemap.service.datacenter;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.datacenter.MyDataSourceRepository;
import com.garralin.ns.onemap.dao.datacenter.SimpleDataSourceRepository;
import com.garralin.ns.onemap.domain.datacenter.GdbFeatureClass;
import com.garralin.ns.onemap.domain.datacenter.MyDataSource;
import com.garralin.ns.onemap.domain.datacenter.SimpleDataSource;
import com.garralin.ns.onemap.dto.datacenter.DataInfo;
import com.garralin.ns.onemap.dto.datacenter.DataSourceFactory;
import com.garralin.ns.onemap.dto.datacenter.DataSourceResult;
import com.garralin.ns.onemap.dto.datacenter.GdbDatasource;
import com.garralin.ns.onemap.dto.datacenter.GdbFeatureDataset;
import com.garralin.ns.onemap.dto.datacenter.GdbField;
import com.garralin.ns.onemap.dto.datacenter.GdbItem;
import com.garralin.ns.onemap.dto.datacenter.IDatasource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MyDataSourceService {
    private final static Logger log = LoggerFactory.getLogger(MyDataSourceService.class);

    @Resource
    private MyDataSourceRepository myDataSourceRepository;
    @Resource
    private SimpleDataSourceRepository simpleDataSourceRepository;
    @Resource
    private DataSourceFactory dataSourceFactory;
    @Resource
    private GdbFeatureClassService gdbFeatureClassService;

    /**
     * 查询列表分页
     *
     * @param filterParam
     * @param sortParam
     * @param start
     * @param limit
     * @return
     */
    public Page<MyDataSource> queryPageByFilter(String filterParam, String sortParam, int start, int limit) {
        // start is passed to PageRequest.of as the zero-based page number, not a row offset, and
        // limit as the page size; sortParam becomes the Sort applied within the page.
        Page<MyDataSource> myDataSourcePage = myDataSourceRepository.findAll(new QuerySpecification(filterParam),  PageRequest.of(start, limit,  QueryParamUtil.parseSortParams(sortParam)));
        return myDataSourcePage;
    }

    /**
     * 查询简单数据源分页列表
     * @param filterParam
     * @param sortParam
     * @param start
     * @param limit
     * @return
     */
    public Page<SimpleDataSource> querySimpleDataSourcePageByFilter(String filterParam, String sortParam, int start, int limit) {
        // Same paging rules as queryPageByFilter, applied to the simple data-source records.
        Page<SimpleDataSource> simpleDataSourcePage = simpleDataSourceRepository.findAll(new QuerySpecification(filterParam),  PageRequest.of(start, limit,  QueryParamUtil.parseSortParams(sortParam)));
        return simpleDataSourcePage;
    }

    /**
     * 查询简单数据源列表
     * @param filterParam
     * @param sortParam
     * @return
     */
    public List<SimpleDataSource> querySimpleDataSourceListByFilter(String filterParam, String sortParam) {
        // Unpaged variant that returns every simple data source matching the filter, ordered by
        // sortParam.
        return simpleDataSourceRepository.findAll(new QuerySpecification(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    /**
     * 保存一条数据
     *
     * @param myDataSource
     * @return
     */
    public MyDataSource saveOne(MyDataSource myDataSource) {
        // A blank id means a new record, so the name must not already be taken; a non-blank id
        // means an update of a record that must already exist.
        if (StrUtil.isBlank(myDataSource.getId())) {
            // Builds a filter in the query-parameter syntax that QuerySpecification parses, asking
            // for records whose name equals the given name exactly.
            String filterParam = "Q_name_S_EQ=" + myDataSource.getName();
            long count = this.queryCount(filterParam);
            if (count > 0) {

                // Throwing here aborts the save and rolls back the surrounding transaction, so
                // nothing is written.
                throw new RuntimeException("已经存在名称为：【" + myDataSource.getName() + "】的数据源");
            }
        }else {
            // Updating an id that is not stored fails here instead of inserting a new row under
            // that id.
            MyDataSource dataSource = myDataSourceRepository.findById(myDataSource.getId())
                    .orElseThrow(() -> new RuntimeException("不存在id为：【" + myDataSource.getId() + "】的数据源"));
            // The incoming password is replaced by the stored one, so this method never changes
            // the password of an existing record.
            myDataSource.setPwd(dataSource.getPwd());
        }
        // The creation time is set to now on every save, updates included.
        myDataSource.setCreatetime(new Date());
        return myDataSourceRepository.save(myDataSource);
    }

    /**
     * 查询数据源下的表信息并进行分页
     *
     **/
    public DataSourceResult queryTableInfoList(String id, String tablename, String page, String rows) {
        // Resolves the stored record, then the IDatasource implementation matching it, which
        // supplies the connection as a JdbcTemplate.
        MyDataSource myDataSource = this.findOne(id);
        IDatasource iDatasource = dataSourceFactory.getDatasourceDao(myDataSource);
        JdbcTemplate jdbcTemplate = (JdbcTemplate) iDatasource.getDaoObject(myDataSource);
        // A null template means no connection could be made; the method logs the connection
        // parameters and returns null, so callers must handle a null result.
        if (jdbcTemplate == null) {
            log.error("数据库连接失败：{}", myDataSource.getConnParams());
            return null;
        }
        String sql = null;
        List<Object> args = new ArrayList<>();
        // 按数据库类型拼接查询语句（1=oracle; 2、10=PostgreSQL 类数据库）
        if (1 == myDataSource.getType()) {
            // Oracle branch: lists tables from user_tables with logging on and a non-null
            // sample_size, plus views from user_views. tp is 1 when the table appears in either
            // geometry catalog, 0 otherwise, and 2 for views. columnname takes the geometry column
            // from whichever catalog lists the table.
            sql = "select * from (select a.table_name tablename,b.comments, \n" +
                    "case when c.table_name is null \n" +
                    "and d.table_name is null then 0 else 1 end tp, \n" +
                    "case when c.table_name is null then cast(d.column_name as nvarchar2(16)) \n" +
                    "else cast(c.column_name as nvarchar2(16)) end columnname \n" +
                    "from user_tables a \n" +
                    "left join user_tab_comments b on a.table_name = b.table_name \n" +
                    "left join  user_st_geometry_columns c on a.table_name = c.table_name \n" +
                    "left join user_sdo_geom_metadata d on a.table_name = d.table_name \n" +
                    "where a.logging = 'YES' and a.sample_size is not null \n" +
                    "union all \n" +
                    "select view_name as tablename,'' as comments,2 as tp,cast('' as nvarchar2(16)) as columnname \n" +
                    "from user_views ) \n";
            // A non-blank name filter is bound as a parameter wrapped in %, so it matches anywhere
            // in the name, e.g. 'road' matches 'road_line'.
            if (StringUtils.isNotBlank(tablename)) {
                sql += "where tablename like ? \n";
                args.add("%" + tablename + "%");
            }
            // The order clause comes after the optional where clause because both apply to the
            // outer select around the union.
            sql += "order by tablename ";
        } else if (2 == myDataSource.getType() || 10 == myDataSource.getType()) {
            // PostgreSQL branch: tables of the public schema with comments taken from pg_class. tp
            // is 1 and columnname is f_geometry_column when geometry_columns lists the table, tp
            // is 0 otherwise, and views from pg_views get tp 2.
            sql = "select * from (select a.tablename,c.comments, \n" +
                    "case when b.type is null then 0 else 1 end tp, \n" +
                    "b.f_geometry_column columnname \n" +
                    "from pg_tables a \n" +
                    "left join geometry_columns b on a.tablename = b.f_table_name \n" +
                    "left join (select relname as tablename, \n" +
                    "cast(obj_description(oid,'pg_class') as varchar) as comments \n" +
                    "from pg_class cc \n" +
                    "where relkind = 'r' and relname not like 'pg_%' \n" +
                    "and relname not like 'sql_%') as c on a.tablename = c.tablename \n" +
                    "where a.schemaname='public' \n" +
                    "union all \n" +
                    "select viewname as tablename,'' as comments,2 as tp,'' as columnname \n" +
                    "from pg_views where schemaname ='public') a \n";
            if (StringUtils.isNotBlank(tablename)) {
                sql += "where tablename like ? \n";
                args.add("%" + tablename + "%");
            }
            sql += "order by tablename";
        }
        // With no name filter the argument array is empty and the SQL has no placeholder.
        List<Map<String, Object>> queryForList = jdbcTemplate.queryForList(sql, args.toArray());
        // Keys are read in upper case; JdbcTemplate.queryForList returns case-insensitive maps, so
        // lower-case PostgreSQL labels match too. Neither statement selects ISREG or ITEMID, so
        // here they fall back to "0" and "".
        List<DataSourceResult.TableInfos> tableInfos = queryForList.stream().map(map ->
                DataSourceResult.TableInfos.builder()
                        .ename(map.get("TABLENAME").toString())
                        .comments(map.get("COMMENTS") == null ? "" : map.get("COMMENTS").toString())
                        .shapefield(map.get("COLUMNNAME") == null ? "" : map.get("COLUMNNAME").toString())
                        .isreg(map.get("ISREG") == null ? "0" : map.get("ISREG").toString())
                        .itemid(map.get("ITEMID") == null ? "" : map.get("ITEMID").toString())
                        .type(map.get("TP") == null ? "0" : map.get("TP").toString())
                        .build()
        ).collect(Collectors.toList());
        // total counts every matching table before paging, so the caller can work out the number
        // of pages.
        int total = tableInfos.size();
        // page is 1-based and rows is the page size, and both bounds are clamped to total.
        // Example: total 25, rows 10, page 3 gives start 20 and end 25, five items; page 4 gives
        // start 25 and end 25, an empty page.
        int start = (Integer.parseInt(page) - 1) * Integer.parseInt(rows) > total ? total : (Integer.parseInt(page) - 1) * Integer.parseInt(rows);
        int end = Integer.parseInt(page) * Integer.parseInt(rows) > total ? total : Integer.parseInt(page) * Integer.parseInt(rows);
        // subList is a view over the full list for the requested window.
        List<DataSourceResult.TableInfos> result = tableInfos.subList(start, end);
        return DataSourceResult.builder().sourceId(id).total(total).tableInfos(result).build();
    }


    /**
     * 本地空间图层列表查询，标记已注册为本地要素类的表
     * @param id
     * @param tablename
     * @param page
     * @param rows
     * @return
     */
    public DataSourceResult queryFeatureClassPage(String id, String tablename, String page, String rows) {
        // Connection lookup and catalog SQL are the same as in queryTableInfoList; only the
        // registration marking below differs.
        MyDataSource sourceDs = this.findOne(id);
        IDatasource sourceDsDao = dataSourceFactory.getDatasourceDao(sourceDs);
        JdbcTemplate jdbcTemplate = (JdbcTemplate) sourceDsDao.getDaoObject(sourceDs);
        // Same contract as above: a failed connection is logged and the method returns null.
        if (jdbcTemplate == null) {
            log.error("数据库连接失败：{}", sourceDs.getConnParams());
            return null;
        }
        String sql = null;
        List<Object> args = new ArrayList<>();
        // 按数据库类型拼接查询语句（1=oracle; 2、10=PostgreSQL 类数据库）
        if (1 == sourceDs.getType()) {
            // Identical to the Oracle statement in queryTableInfoList, so both listings return the
            // same rows and tp codes.
            sql = "select * from (select a.table_name tablename,b.comments, \n" +
                    "case when c.table_name is null \n" +
                    "and d.table_name is null then 0 else 1 end tp, \n" +
                    "case when c.table_name is null then cast(d.column_name as nvarchar2(16)) \n" +
                    "else cast(c.column_name as nvarchar2(16)) end columnname \n" +
                    "from user_tables a \n" +
                    "left join user_tab_comments b on a.table_name = b.table_name \n" +
                    "left join  user_st_geometry_columns c on a.table_name = c.table_name \n" +
                    "left join user_sdo_geom_metadata d on a.table_name = d.table_name \n" +
                    "where a.logging = 'YES' and a.sample_size is not null \n" +
                    "union all \n" +
                    "select view_name as tablename,'' as comments,2 as tp,cast('' as nvarchar2(16)) as columnname \n" +
                    "from user_views ) \n";
            if (StringUtils.isNotBlank(tablename)) {
                sql += "where tablename like ? \n";
                args.add("%" + tablename + "%");
            }

            sql += "order by tablename ";
        } else if (2 == sourceDs.getType() || 10 == sourceDs.getType()) {
            // Identical to the PostgreSQL statement in queryTableInfoList.
            sql = "select * from (select a.tablename,c.comments, \n" +
                    "case when b.type is null then 0 else 1 end tp, \n" +
                    "b.f_geometry_column columnname \n" +
                    "from pg_tables a \n" +
                    "left join geometry_columns b on a.tablename = b.f_table_name \n" +
                    "left join (select relname as tablename, \n" +
                    "cast(obj_description(oid,'pg_class') as varchar) as comments \n" +
                    "from pg_class cc \n" +
                    "where relkind = 'r' and relname not like 'pg_%' \n" +
                    "and relname not like 'sql_%') as c on a.tablename = c.tablename \n" +
                    "where a.schemaname='public' \n" +
                    "union all \n" +
                    "select viewname as tablename,'' as comments,2 as tp,'' as columnname \n" +
                    "from pg_views where schemaname ='public') a \n";
            if (StringUtils.isNotBlank(tablename)) {
                sql += "where tablename like ? \n";
                args.add("%" + tablename + "%");
            }
            sql += "order by tablename";
        }
        List<Map<String, Object>> queryForList = jdbcTemplate.queryForList(sql, args.toArray());

        // All local feature classes are loaded once, before the loop, rather than queried per
        // table.
        List<GdbFeatureClass> itemList = gdbFeatureClassService.featureClassList();//本地要素类列表

        // The loop writes into the row maps returned by queryForList in place, and the builder
        // below reads them.
        for(int i=0;i<queryForList.size();i++) {

            // Defaults are written first so every row has ISREG and ITEMID keys, which the builder
            // reads without a null check.
            queryForList.get(i).put("ISREG", "0");
            queryForList.get(i).put("ITEMID","");

            for(GdbFeatureClass analysisInput :itemList){
                // The match is by exact, case-sensitive name, and if several feature classes share
                // a name, the last one in the list sets ITEMID. Example: table ROADS with a
                // feature class named ROADS gets ISREG "1" and that class's id, while a class
                // named roads leaves it at "0".
                if (queryForList.get(i).get("TABLENAME").toString().equals(analysisInput.getName())) {//表名与本地要素类名称相同
                    queryForList.get(i).put("ISREG", "1");
                    queryForList.get(i).put("ITEMID", analysisInput.getId());
                }
            }
        }
        List<DataSourceResult.TableInfos> tableInfos = queryForList.stream().map(map ->
                DataSourceResult.TableInfos.builder()
                        .ename(map.get("TABLENAME").toString())
                        .comments(map.get("COMMENTS") == null ? "" : map.get("COMMENTS").toString())
                        .shapefield(map.get("COLUMNNAME") == null ? "" : map.get("COLUMNNAME").toString())
                        .isreg(map.get("ISREG").toString())
                        .itemid(map.get("ITEMID").toString())
                        .type(map.get("TP") == null ? "0" : map.get("TP").toString())
                        .build()
        ).collect(Collectors.toList());
        // Paging is the same as in queryTableInfoList: page is 1-based and both bounds are clamped
        // to total.
        int total = tableInfos.size();
        int start = (Integer.parseInt(page) - 1) * Integer.parseInt(rows) > total ? total : (Integer.parseInt(page) - 1) * Integer.parseInt(rows);
        int end = Integer.parseInt(page) * Integer.parseInt(rows) > total ? total : Integer.parseInt(page) * Integer.parseInt(rows);
        List<DataSourceResult.TableInfos> result = tableInfos.subList(start, end);
        return DataSourceResult.builder().sourceId(id).total(total).tableInfos(result).build();
    }


    /**
     * 根据数据库中表名，查询表结构
     *
     * @param sourceId  数据源
     * @param tablename 查询的表名
     * @return
     */
    public List<Map<String, Object>> queryTableStructure(String sourceId, String tablename) {
        // Resolves the connection the same way as the listing methods and returns null when none
        // can be made.
        MyDataSource sourceDs = this.findOne(sourceId);
        IDatasource sourceDsDao = dataSourceFactory.getDatasourceDao(sourceDs);
        JdbcTemplate jdbcTemplate = (JdbcTemplate) sourceDsDao.getDaoObject(sourceDs);
        if (jdbcTemplate == null) {
            log.error("数据库连接失败：{}", sourceDs.getConnParams());
            return null;
        }
        String sql = null;
        Object[] args = new Object[0];
        // 按数据库类型拼接查询语句（1=oracle; 2、10=PostgreSQL 类数据库）
        if (1 == sourceDs.getType()) {
            // Oracle: one row per column of the table, in column order. data_length holds the
            // precision for NUMBER, the character length for NVARCHAR2 and VARCHAR2, and the byte
            // length otherwise. primary_key is 't' when the column belongs to the table's
            // primary-key constraint.
            sql = "select a.column_name,a.data_type,b.comments, \n" +
                    "case a.data_type when 'NUMBER' then a.data_precision \n" +
                    "when 'NVARCHAR2'  then a.char_length \n" +
                    "when 'VARCHAR2' then a.char_length \n" +
                    "else a.data_length end data_length,a.data_scale, \n" +
                    "case when c.column_name is not null then 't' else 'f' end primary_key \n" +
                    "from USER_TAB_COLUMNS  a \n" +
                    "left join user_col_comments b on a.column_name = b.column_name  \n" +
                    "left join (select cu.column_name from user_cons_columns cu, user_constraints au  \n" +
                    "where cu.constraint_name = au.constraint_name and au.constraint_type = 'P' \n" +
                    "and au.table_name = ?) c on a.column_name = c.column_name \n" +
                    "where a.TABLE_NAME = ? \n" +
                    "and b.TABLE_NAME = ? order by a.column_id";
            // The same table name is bound three times, in placeholder order: the primary-key
            // subquery, the column table and the comment table.
            args = new Object[]{tablename, tablename, tablename};
        } else if (2 == sourceDs.getType() || 10 == sourceDs.getType()) {
            // PostgreSQL: column labels are quoted in upper case so the rows carry the same keys
            // as the Oracle result. PRIMARY_KEY is 't' when the column is indkey[0] of a primary
            // index. DATA_LENGTH gives numeric precision, timestamp precision or character length
            // depending on the type.
            sql = "select a.attname AS \"COLUMN_NAME\",d.typname AS \"DATA_TYPE\",b.description AS \"COMMENTS\", \n" +
                    "case when e.indisprimary is not null then 't' else 'f' end \"PRIMARY_KEY\", \n" +
                    "case f.udt_name when 'numeric' then f.numeric_precision \n" +
                    "when 'timestamp' then f.datetime_precision \n" +
                    "else f.character_maximum_length end \"DATA_LENGTH\",f.numeric_scale AS \"DATA_SCALE\" \n" +
                    "from pg_attribute a  \n" +
                    "left join pg_description b on a.attrelid=b.objoid AND a.attnum = b.objsubid \n" +
                    "left join pg_class  c on a.attrelid = c.oid \n" +
                    "left join pg_type d on a.atttypid = d.oid \n" +
                    "left join pg_index e ON c.oid = e.indrelid AND e.indkey[0] = a.attnum AND e.indisprimary \n" +
                    "left join information_schema.columns f on a.attname = f.column_name \n" +
                    "and f.table_schema = (select n.nspname from pg_namespace n where n.oid = c.relnamespace) \n" +
                    "where a.attnum>0 and c.relname = ? and pg_table_is_visible(c.oid) \n" +
                    "and f.table_name = ? order by a.attnum ";
            // Two bindings, the pg_class relname and the information_schema table_name; the table
            // must also pass pg_table_is_visible, so it is looked up through the search path.
            args = new Object[]{tablename, tablename};
        }
        // Rows are returned as the driver builds them, keyed by the column labels set above.
        List<Map<String, Object>> queryForList = jdbcTemplate.queryForList(sql, args);
        return queryForList;
    }

    /**
     * Returns null when no record has the id.
     */
    public MyDataSource findOne(String id) {
        return myDataSourceRepository.findById(id).orElse(null);
    }

    /**
     * 根据id查询简单数据源
     * @param id
     * @return
     */
    public SimpleDataSource findSimpleOne(String id){
        // Returns null when no simple data source has the id.
        return simpleDataSourceRepository.findById(id).orElse(null);
    }


    public MyDataSource findOneByName(String name) {
        // Looks a record up by exact name through the repository's query method.
        return myDataSourceRepository.findOneByName(name);
    }

    public void deleteOne(String id) {
        myDataSourceRepository.deleteById(id);
    }

    public List<MyDataSource> findAllByList(List<String> ids) {
        // Ids with no stored record are simply absent from the returned list.
        return (List<MyDataSource>) myDataSourceRepository.findAllById(ids);
    }

    public Page<MyDataSource> queryByFilter(String filterParam, String sortParam, int start, int limit) {
        // Same paging as queryPageByFilter, where start is the zero-based page number.
        Page<MyDataSource> results = myDataSourceRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }
    /**
     * 分页查询简单数据源
     * @param filterParam
     * @param sortParam
     * @param start
     * @param limit
     * @return
     */
    public Page<SimpleDataSource> querySimpleDataSourceByFilter(String filterParam, String sortParam, int start, int limit) {
        Page<SimpleDataSource> results = simpleDataSourceRepository.findAll(new QuerySpecification(filterParam), PageRequest.of(start, limit, QueryParamUtil.parseSortParams(sortParam)));
        return results;
    }

    public void updateDsKey(String id,String dsKey){
        // Loads the record, changes only dsKey and saves it back, leaving its other fields as
        // stored.
        SimpleDataSource simpleDS = simpleDataSourceRepository.findById(id).orElse(null);
        simpleDS.setDsKey(dsKey);
        simpleDataSourceRepository.save(simpleDS);
    }

    /**
     * 根据条件查询数目
     *
     * @param filterParam
     * @return
     */
    public Long queryCount(String filterParam) {
        // Counts records matching the filter; saveOne uses it with a name-equality filter to
        // reject duplicate names.
        return myDataSourceRepository.count(new QuerySpecification(filterParam));
    }

    public List<DataInfo> findDataInfoByDatasourceId(String id){
        // Resolves the record and hands it to the IDatasource the factory picks for it; the
        // data-info query itself runs in that implementation.
        MyDataSource ds = myDataSourceRepository.findById(id).orElse(null);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        return dataSouceDao.getDataInfos(ds);
    }

    public List<GdbDatasource> queryGdbDatasource(String id){
        MyDataSource ds = myDataSourceRepository.findById(id).orElse(null);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        return dataSouceDao.queryGdbDatasource(ds);
    }

    public List<GdbItem> queryGdbItems(String id){
        MyDataSource ds = myDataSourceRepository.findById(id).orElse(null);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        // Reads both the feature datasets and the items of the source, then nests the items under
        // their datasets.
        List<GdbFeatureDataset> featureDatasets = dataSouceDao.queryGdbFeatureDataset(ds);
        List<GdbItem> gdbItems= dataSouceDao.queryGdbItems(ds);
        List<GdbItem> resultItems = null;
        List<GdbItem> childItems = null;
        // With no feature datasets the flat item list from the IDatasource is returned unchanged.
        if(featureDatasets != null && featureDatasets.size() > 0){
            resultItems = new ArrayList<>();
            //要素集
            GdbItem pGdbItem = null;
            for(GdbFeatureDataset featureDataset : featureDatasets){
                // Each dataset becomes a node of type 1 carrying the dataset's id, name and alias.
                pGdbItem = new GdbItem();
                pGdbItem.setType(1);
                pGdbItem.setId(featureDataset.getId());
                pGdbItem.setTablename(featureDataset.getName());
                pGdbItem.setAliasname(featureDataset.getAliasname());

                childItems = new ArrayList<>();
                // Children are the items linked to this dataset through featuredatasetid, kept in
                // their original order.
                for(GdbItem gdbItem : gdbItems){
                    if(gdbItem.getFeaturedatasetid() != null
                            && gdbItem.getFeaturedatasetid() == featureDataset.getId()){
                        childItems.add(gdbItem);
                    }
                }
                pGdbItem.setChildren(childItems);
                resultItems.add(pGdbItem);
            }
            //表
            for(GdbItem gdbItem : gdbItems){
                if(gdbItem.getFeaturedatasetid() == null || gdbItem.getFeaturedatasetid() <= 0){
                    resultItems.add(gdbItem);
                }
            }
        }else{
            resultItems = gdbItems;
        }
        return resultItems;
    }

    public List<GdbField> queryGdbFields(String dsId, long datasetId){
        MyDataSource ds = myDataSourceRepository.findById(dsId).orElse(null);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        // datasetId selects which dataset's fields the IDatasource reads for this source.
        return dataSouceDao.queryGdbField(ds,datasetId);
    }

    /**
     * 查询数据源详细信息
     * @param dsId
     * @return
     */
    public GdbDatasource queryDatasource(String dsId){
        MyDataSource ds = myDataSourceRepository.findById(dsId).orElse(null);
        IDatasource dataSouceDao = dataSourceFactory.getDatasourceDao(ds);
        // Returns the datasource details that the IDatasource looks up for this record.
        GdbDatasource datasource=dataSouceDao.queryGdbDatasourceByKey(ds);
        return  datasource;
    }

}
