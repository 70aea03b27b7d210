-- 一张图实体与程序读写的表对齐：补列、服务与标签回到程序自己的表、视图取其原表

-- 默认项（资源分类、分析目录图层的 isDefault）与一张图目录的目录类型
ALTER TABLE tb_biz_resouce_classify ADD COLUMN IF NOT EXISTS f_isdefault integer;
ALTER TABLE tb_biz_analysis_catalog_layer ADD COLUMN IF NOT EXISTS f_isdefault integer;
ALTER TABLE tb_biz_catalog ADD COLUMN IF NOT EXISTS f_catalogtype integer;

-- 地图服务（BizMapService、其缩略图）即 tb_biz_mapservice 的一行
ALTER TABLE tb_biz_mapservice ADD COLUMN IF NOT EXISTS f_funkey varchar, ADD COLUMN IF NOT EXISTS f_imageurl varchar,
    ADD COLUMN IF NOT EXISTS f_image bytea;
INSERT INTO tb_biz_mapservice (f_id, f_funkey, f_name, f_servicetype, f_url, f_json, f_createtime, f_xzqdm, f_imageurl)
SELECT f_id, f_funkey, f_name, f_servicetype, f_url, f_jsonstr, f_createtime, f_xzqdm, f_imageurl FROM tb_biz_biz_map_service s
WHERE NOT EXISTS (SELECT 1 FROM tb_biz_mapservice m WHERE m.f_id = s.f_id);
DROP TABLE IF EXISTS tb_biz_biz_map_service;
DROP TABLE IF EXISTS tb_biz_biz_map_service_image;

-- 服务申请（entity.ServiceApply 按 svrid、userid 查）取自申请表
DROP TABLE IF EXISTS tb_biz_service_apply;
CREATE OR REPLACE VIEW tb_biz_service_apply AS
SELECT f_id, f_svrid AS svrid, f_userid AS userid, f_state, f_expiretime FROM tb_biz_serviceapply;

-- 服务监控：按服务一行，分组查询的其余列随服务主键
ALTER TABLE v_service_monitor DROP CONSTRAINT IF EXISTS v_service_monitor_pkey;
DELETE FROM v_service_monitor WHERE f_dataid IS NULL;
ALTER TABLE v_service_monitor ADD PRIMARY KEY (f_dataid);
ALTER TABLE tb_biz_mapservice_accessrecord ADD COLUMN IF NOT EXISTS f_dataid varchar, ADD COLUMN IF NOT EXISTS f_username varchar;

-- 标签在 tb_biz_hottags / tb_dataclassify_hottags
DROP TABLE IF EXISTS tb_biz_hot_tags;
DROP TABLE IF EXISTS tb_biz_data_classify_hot_tags;

-- 服务目录：目录类型取服务目录分类的 id（字符串），按 pid 成树
ALTER TABLE tb_biz_service_catalog ALTER COLUMN f_catalogtype TYPE varchar USING f_catalogtype::varchar;
ALTER TABLE tb_biz_service_catalog ADD COLUMN IF NOT EXISTS f_pid varchar;

-- 名称与创建时间
ALTER TABLE tb_biz_search_history ADD COLUMN IF NOT EXISTS f_name varchar;
ALTER TABLE tb_biz_biz_unit ADD COLUMN IF NOT EXISTS f_name varchar;
ALTER TABLE tb_biz_statistic ADD COLUMN IF NOT EXISTS f_name varchar;
ALTER TABLE tb_biz_anal_solution ADD COLUMN IF NOT EXISTS f_name varchar;
ALTER TABLE tb_biz_analy_service ADD COLUMN IF NOT EXISTS f_createtime timestamp;

-- 服务所在行政区全称（Service2ClassifyRepository.queryFullNameBycode）读 tbime_region：即行政区表
CREATE OR REPLACE VIEW tbime_region AS SELECT * FROM tb_cfg_region;
