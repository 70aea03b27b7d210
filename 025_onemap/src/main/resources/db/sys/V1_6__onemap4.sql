-- 一张图4.0（025_onemap）的业务表：由 Sys4FlywayConfig（/db/sys）执行
CREATE TABLE IF NOT EXISTS tb_onemap4_data_analysis (
    f_id varchar(64) PRIMARY KEY,
    f_server_id text,
    f_server_name text,
    f_server_model_id text,
    f_server_task_id text,
    f_server_task_state text,
    f_diagramjson text,
    f_openparammetas text,
    f_store integer,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_onemap4_data_analysis_chart (
    f_id varchar(64) PRIMARY KEY,
    f_data_analysis_id text,
    f_name text,
    f_chartjson text,
    f_create_time timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_bdc_config (
    f_id varchar(64) PRIMARY KEY,
    f_catalog_id text,
    f_zdjbxx_kj text,
    f_zdjbxx text,
    f_zrz text,
    f_zrz_kj text,
    f_ljz text,
    f_csx text,
    f_hsx text,
    f_qlr text,
    f_gzdj text,
    f_ygdj text,
    f_yydj text,
    f_cfdj text,
    f_fdcq1 text,
    f_fdcq2 text,
    f_dyqs text,
    f_jsyd text,
    f_dj_show text,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_onemap4_djtj_task_record (
    f_id varchar(64) PRIMARY KEY,
    f_firsttableid text,
    f_firsttablename text,
    f_secondtableid text,
    f_secondtablename text,
    f_tasktype integer,
    f_schemename text,
    f_draft integer,
    f_taskid text,
    f_createtime timestamp,
    f_tjparam text,
    f_default_stattaskid text
);

CREATE TABLE IF NOT EXISTS tb_biz_encrypt_records (
    f_id varchar(64) PRIMARY KEY,
    f_name text,
    f_sourcefile text,
    f_resultfile text,
    f_state integer,
    f_completed text,
    f_uploadtime timestamp,
    f_progress bigint,
    f_oldwkt text,
    f_newwkt text,
    f_tasktype text,
    f_result text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_feedback (
    f_id varchar(64) PRIMARY KEY,
    f_type integer,
    f_content text,
    f_phone text,
    f_email text,
    f_has_diagnostic_log integer,
    f_diagnostic_log_content text,
    f_files text,
    f_user_id text,
    f_createtime timestamp,
    f_status integer,
    f_handle_result text,
    f_handle_time timestamp,
    f_is_read integer,
    f_update_type text,
    f_update_source text,
    f_update_ip text,
    f_update_desc text,
    f_update_time text,
    f_receiver text,
    f_receiver_id text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_glfx (
    f_id bigserial PRIMARY KEY,
    f_name text,
    f_alias text,
    f_desc text,
    f_status boolean,
    f_order integer,
    f_service_type text,
    f_url text,
    f_other_params text,
    f_service_id text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_glfx_graph (
    f_id bigserial PRIMARY KEY,
    f_table_id bigint,
    f_type text,
    f_group_field text,
    f_stat_field text,
    f_color_scheme text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_glfx_table (
    f_id bigserial PRIMARY KEY,
    f_glfx_id bigint,
    f_service_id text,
    f_node_id text,
    f_order integer,
    f_service_name text,
    f_service_phase text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_glfx_table_field (
    f_id bigserial PRIMARY KEY,
    f_table_id bigint,
    f_field_name text,
    f_alias text,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_lshs (
    f_id bigserial PRIMARY KEY,
    f_name text,
    f_alias text,
    f_desc text,
    f_status boolean,
    f_order integer,
    f_service_type text,
    f_url text,
    f_other_params text,
    f_service_id text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_lshs_graph (
    f_id bigserial PRIMARY KEY,
    f_table_id bigint,
    f_type text,
    f_group_field text,
    f_stat_field text,
    f_sankey_field text,
    f_color_scheme text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_lshs_table (
    f_id bigserial PRIMARY KEY,
    f_lshs_id bigint,
    f_service_id text,
    f_node_id text,
    f_order integer,
    f_service_name text,
    f_service_phase text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_lshs_table_field (
    f_id bigserial PRIMARY KEY,
    f_table_id bigint,
    f_field_name text,
    f_alias text,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_maptool_user (
    f_id varchar(64) PRIMARY KEY,
    f_userid text,
    f_key text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_online_query_fields (
    f_id varchar(64) PRIMARY KEY,
    f_node_id text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_overlay_cache (
    f_id bigserial PRIMARY KEY,
    f_pid text,
    f_userid text,
    f_name text,
    f_nodetype integer,
    f_datatype integer,
    f_datarender text,
    f_objectid text,
    f_tempauthorization integer,
    f_servertype text,
    f_serverurl text,
    f_offlinewkt text,
    f_offlinesetting text,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_scene_center (
    f_id bigserial PRIMARY KEY,
    f_name text,
    f_url text,
    f_icon text,
    f_desc text,
    f_access_tips boolean,
    f_single_login boolean,
    f_unified_banner boolean,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_scene (
    f_id bigserial PRIMARY KEY,
    f_theme_id bigint,
    f_pid bigint,
    f_type integer,
    f_name text,
    f_url text,
    f_dec text,
    f_order bigint,
    f_icon text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_theme (
    f_id bigserial PRIMARY KEY,
    f_group_id bigint,
    f_name text,
    f_order bigint
);

CREATE TABLE IF NOT EXISTS tb_onemap4_theme_group (
    f_id bigserial PRIMARY KEY,
    f_name text,
    f_order bigint,
    f_exttype text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_zncx (
    f_id bigserial PRIMARY KEY,
    f_name text,
    f_alias text,
    f_desc text,
    f_status boolean,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_zncx_table (
    f_id bigserial PRIMARY KEY,
    f_zncx_id bigint,
    f_node_id text,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_zncx_table_field (
    f_id bigserial PRIMARY KEY,
    f_table_id bigint,
    f_name text,
    f_alias text,
    f_type integer,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_ztfx_catalog (
    f_id varchar(64) PRIMARY KEY,
    f_scheme_id text,
    f_pid text,
    f_name text,
    f_type integer,
    f_order integer,
    f_status boolean,
    f_service_type text,
    f_url text,
    f_other_params text,
    f_service_id text,
    f_service_name text,
    f_custom_service_class text,
    f_version_table_mapping text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_ztfx_field (
    f_id varchar(64) PRIMARY KEY,
    f_catalog_id text,
    f_field_name text,
    f_alias text,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_ztfx_graph (
    f_id varchar(64) PRIMARY KEY,
    f_catalog_id text,
    f_type text,
    f_group_field text,
    f_stat_field text,
    f_color_scheme text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_ztfx_scheme (
    f_id varchar(64) PRIMARY KEY,
    f_name text,
    f_alias text,
    f_group text,
    f_is_default integer,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_ztfx_scheme_user (
    f_id varchar(64) PRIMARY KEY,
    f_plan_id text,
    f_user_id text,
    f_user_name text,
    f_rname text,
    f_phone text,
    f_department text
);

