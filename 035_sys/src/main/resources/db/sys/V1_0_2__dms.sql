-- 平台库（adf.dms）读取的表：系统参数、数据字典、行政区划、数据源、资源目录、应用目录、地图配置
CREATE EXTENSION IF NOT EXISTS postgis;
create table if not exists sys_param_group (id bigserial primary key, "key" varchar(100), name varchar(200));
create table if not exists sys_param (id bigserial primary key, group_id bigint, "key" varchar(100), "value" text, "desc" varchar(500));

create table if not exists dm_dictionary (dictionary_id bigserial primary key, dictionary_key varchar(100), name varchar(200));
create table if not exists dm_dict_value (id bigserial primary key, dictionary_id bigint, father_id bigint, code varchar(100), name varchar(200), "level" int, "order" int, remark varchar(500));

create table if not exists dm_district (id bigserial primary key, code varchar(100), name varchar(200), "type" int, "desc" varchar(500), data_phase varchar(100), is_default boolean, default_item_id bigint);
create table if not exists dm_district_level (district_id bigint, "index" smallint, name varchar(200), "desc" varchar(500), code_fld_name varchar(100), name_fld_name varchar(100), dataset_id varchar(200), dataset_render text);
create table if not exists dm_district_item (id bigserial primary key, district_id bigint, pid bigint, code varchar(100), name varchar(200), level_index smallint,
    center_x double precision, center_y double precision, x_min double precision, y_min double precision, x_max double precision, y_max double precision, ext text, "order" int, shape geometry);

create table if not exists ds_data_store ("key" varchar(100) primary key, name varchar(200), url varchar(1000), user_name varchar(100), password varchar(200),
    data_source_type int, data_store_type int, category varchar(100), is_default boolean);
create table if not exists ds_statistic (data_count bigint, data_size bigint);

create table if not exists res_catalog_node (id varchar(64) primary key, node_id varchar(64), father_id varchar(64), catalog_id varchar(64), node_name varchar(200), node_type int,
    "describe" varchar(500), "order" int, dataset_id varchar(200), dataset_name varchar(200), data_phase varchar(100), service_format int);
create table if not exists app_catalog (id varchar(64) primary key, name varchar(200));

create table if not exists cm_base_map (id bigserial primary key, name varchar(200), "type" int, group_name varchar(200), service_url varchar(1000), extension text, "order" int);
create table if not exists cm_base_layer_map (id bigserial primary key, name varchar(200), "type" int, content text);
create table if not exists cm_color_scheme (id bigserial primary key, name varchar(200), "type" int);
create table if not exists cm_color_item (id bigserial primary key, scheme_id bigint, color varchar(50), "order" int);
create table if not exists cm_front_scheme (id bigserial primary key, "key" varchar(100), name varchar(200), content text);
create table if not exists dm_meta_data_value (object_type int, object_id varchar(200), field_name varchar(100), "value" text);

-- 作业读取的系统参数
insert into sys_param_group ("key", name)
select g.k, g.n from (values ('geoserver3', '应用支撑服务引擎'), ('CloudReserve', '云盘'), ('GovtCloudReve', '政务云盘'), ('Echat', '即时通讯'), ('api', 'api分组')) g(k, n)
where not exists (select 1 from sys_param_group s where s."key" = g.k);

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group s where s."key" = p.g), p.k, p.v from (values
    ('geoserver3', 'serverUrl', 'http://localhost:18090/geoserver3'),
    ('geoserver3', 'ApplicationGUID', 'onemap'),
    ('geoserver3', 'access_key', 'onemap-key'),
    ('geoserver3', 'saveRecord', 'false'),
    ('geoserver3', 'version', '3.1'),
    ('CloudReserve', 'url', 'http://localhost:18090/cloudreve/'),
    ('CloudReserve', 'version', 'api/v3'),
    ('CloudReserve', 'create', '/user'),
    ('GovtCloudReve', 'login', '/user/login'),
    ('GovtCloudReve', 'create', '@cloud'),
    ('Echat', 'url', 'http://localhost:18090/echat/'),
    ('Echat', 'listUser', 'user/list'),
    ('Echat', 'addUser', 'user/add'),
    ('api', 'document-url', 'http://localhost:18090/document'),
    ('api', 'proxy-url', 'http://localhost:8089')) p(g, k, v)
where not exists (select 1 from sys_param s join sys_param_group sg on sg.id = s.group_id where sg."key" = p.g and s."key" = p.k);

-- 默认的共享目录文件存储（数据源类型 32 即 FileServerServiceImpl.findDefault 的 share）
insert into ds_data_store ("key", name, url, data_source_type, data_store_type, category, is_default)
select 'share', '共享目录', '/tmp/ns/share', 32, 2, null, true
where not exists (select 1 from ds_data_store where "key" = 'share');
