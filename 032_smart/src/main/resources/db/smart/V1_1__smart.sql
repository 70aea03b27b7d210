-- 智能工具 (032_smart) tables; the cloud-query plan entity is 038_znts CloudQueryPlan.

CREATE TABLE IF NOT EXISTS tb_agi_analysis_chat (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_name varchar(255),
    f_type varchar(255),
    f_collect integer,
    f_workspace varchar(255),
    f_chat_slug varchar(255),
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_agi_analysis_history (
    f_id varchar(255) PRIMARY KEY,
    f_pid varchar(255),
    f_type integer,
    f_status integer,
    f_relation text,
    f_content text,
    f_msg text,
    f_key varchar(255),
    f_thinks text,
    f_error text,
    f_cost double precision,
    f_voice text,
    f_messages text,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_agi_analysis_result (
    f_id varchar(255) PRIMARY KEY,
    f_result text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_catalog (
    f_id varchar(255) PRIMARY KEY,
    f_pid varchar(255),
    f_scheme_id varchar(255),
    f_group_id varchar(255),
    f_name varchar(255),
    f_type integer,
    f_order integer,
    f_service_id varchar(255),
    f_service_name varchar(255),
    f_service_type varchar(255),
    f_url text,
    f_custom_service_class varchar(255),
    f_other_params text,
    f_version_table_mapping text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_field (
    f_id varchar(255) PRIMARY KEY,
    f_catalog_id varchar(255),
    f_name varchar(255),
    f_alias varchar(255),
    f_type varchar(255),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_graph (
    f_id varchar(255) PRIMARY KEY,
    f_catalog_id varchar(255),
    f_graph_template varchar(255),
    f_group_field varchar(255),
    f_stat_field varchar(255),
    f_color_scheme varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_group (
    f_id varchar(255) PRIMARY KEY,
    f_scheme_id varchar(255),
    f_name varchar(255),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_scheme (
    f_id varchar(255) PRIMARY KEY,
    f_name varchar(255),
    f_alias varchar(255),
    f_group varchar(255),
    f_is_default integer,
    f_order integer,
    f_custom_config text
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_scheme_resnode (
    f_id varchar(255) PRIMARY KEY,
    f_res_node_id varchar(255),
    f_res_name varchar(255),
    f_params text,
    f_plan_id varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_onemap4_codequery_task (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_name varchar(255),
    f_tag varchar(255),
    f_status integer,
    f_param text,
    f_result text,
    f_message text,
    f_sort integer,
    f_lon double precision,
    f_lat double precision,
    f_address varchar(255),
    f_area double precision,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_smart_fzxz_model (
    f_id varchar(255) PRIMARY KEY,
    f_pid varchar(255),
    f_type integer,
    f_service_id varchar(255),
    f_name varchar(255),
    f_main_feature text,
    f_site_require text,
    f_ydlx varchar(255),
    f_ydmj_min double precision,
    f_ydmj_max double precision,
    f_ydmj_unit varchar(255),
    f_site_layer_name varchar(255),
    f_site_layer_alias varchar(255),
    f_site_layer_year varchar(255),
    f_resource_catalog_node_id varchar(255),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_smart_fzxz_model_factor (
    f_id varchar(255) PRIMARY KEY,
    f_model_id varchar(255),
    f_factor_id varchar(255),
    f_factor_name varchar(255),
    f_factor_type varchar(255),
    f_factor_cacu_symbol varchar(255),
    f_factor_cacu_value varchar(255),
    f_factor_original_value varchar(255),
    f_factor_cacu_unit varchar(255),
    f_resource_catalog_node_id varchar(255),
    f_default_sel integer,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_smart_fzxz_model_limitlayer (
    f_id varchar(255) PRIMARY KEY,
    f_model_id varchar(255),
    f_layer_id varchar(255),
    f_layer_name varchar(255),
    f_layer_alias varchar(255),
    f_limit_type varchar(255),
    f_resource_catalog_node_id varchar(255),
    f_default_sel integer,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_smart_fzxz_task (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_name varchar(255),
    f_model_id varchar(255),
    f_model_pid varchar(255),
    f_param text,
    f_status integer,
    f_message text,
    f_cost double precision,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_smart_update_business (
    f_id varchar(255) PRIMARY KEY,
    f_business_name varchar(255),
    f_app_name varchar(255),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_smart_update_business_item (
    f_id varchar(255) PRIMARY KEY,
    f_business_id varchar(255),
    f_update_service_id varchar(255),
    f_content_field varchar(255),
    f_bz varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_smart_update_record (
    f_uniquetaskid varchar(255) PRIMARY KEY,
    f_business_id varchar(255),
    f_update_service_id varchar(255),
    f_updatetime timestamp,
    f_status integer,
    f_update_rows integer
);

CREATE TABLE IF NOT EXISTS tb_smart_ydsphlpd_task (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_user_name varchar(255),
    f_name varchar(255),
    f_status integer,
    f_unique_task_id varchar(255),
    f_msg text,
    f_dkzmj double precision,
    f_yzzmj double precision,
    f_yzbl double precision,
    f_cost double precision,
    f_analysis_time timestamp,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_smart_ydsphlpd_taskdata (
    f_id varchar(255) PRIMARY KEY,
    f_dskey varchar(255),
    f_txt_path varchar(255),
    f_shp_path varchar(255),
    f_shp_layername varchar(255),
    f_blocks text,
    f_result_detail varchar(255),
    f_xmin double precision,
    f_xmax double precision,
    f_ymin double precision,
    f_ymax double precision
);

CREATE TABLE IF NOT EXISTS tb_app_media (
    f_id varchar(255) PRIMARY KEY,
    f_galleryid varchar(255),
    f_type integer,
    f_time varchar(255),
    f_lon double precision,
    f_lat double precision,
    f_azimuth varchar(255),
    f_pitch varchar(255),
    f_shape varchar(255),
    f_videorecord varchar(255),
    f_serverpath varchar(255),
    f_mediatimelength integer,
    f_mediasize double precision,
    f_fileid varchar(255),
    f_downloadurl varchar(255),
    f_mark integer,
    f_typetype integer,
    f_username varchar(255),
    f_media varchar(255),
    f_group_code integer,
    f_viewurl varchar(255),
    f_appkey varchar(255),
    f_createtime varchar(255),
    f_tilestate varchar(255),
    f_tileurl varchar(255),
    f_scale varchar(255),
    f_psgd double precision,
    f_takeofflon double precision,
    f_takeofflat double precision,
    f_takeoffrelheight double precision,
    f_device_source integer,
    f_jym varchar(255),
    f_takeoffaltitude double precision,
    f_psaltitude double precision,
    f_copyid varchar(255),
    f_hash varchar(255),
    f_roll varchar(255),
    f_zsdm varchar(255),
    f_psry varchar(255),
    f_dimwidth double precision,
    f_dimheight double precision,
    f_focuslength_35mm double precision,
    f_xdgd double precision,
    f_jdgd double precision
);

CREATE TABLE IF NOT EXISTS tb_cloud_query (
    f_id varchar(255) PRIMARY KEY,
    f_request_id varchar(255),
    f_name varchar(255),
    f_xzqdm varchar(255),
    f_wkt text,
    f_node_id varchar(255),
    f_tag varchar(255),
    f_param text,
    f_user_id varchar(255),
    f_querytime timestamp,
    f_reply_time timestamp,
    f_area double precision,
    f_lon double precision,
    f_lat double precision,
    f_weight integer,
    f_state integer,
    f_result text,
    f_type integer,
    f_mark integer,
    f_is_collect integer,
    f_is_deleted integer
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_item (
    f_id varchar(255) PRIMARY KEY,
    f_name varchar(255),
    f_tag varchar(255),
    f_nodeid varchar(255),
    f_time timestamp,
    f_order integer,
    f_display_set integer
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_item_sj (
    f_id varchar(255) PRIMARY KEY,
    f_dtspid varchar(255),
    f_enable integer,
    f_servicealias varchar(255),
    f_serviceid varchar(255),
    f_servicename varchar(255),
    f_grouptype varchar(255),
    f_layers text,
    f_chartdata text,
    f_serviceinfo text,
    f_charttype varchar(255),
    f_versions varchar(255),
    f_extention text,
    f_chartlayout text,
    f_order integer,
    f_defaultyear text,
    f_info text,
    f_displaycomponent text
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_node (
    f_id varchar(255) PRIMARY KEY,
    f_name varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_plan_item (
    f_id varchar(255) PRIMARY KEY,
    f_item_name varchar(255),
    f_item_id varchar(255),
    f_item_type integer,
    f_item_group varchar(255),
    f_plan_id varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_plan_user (
    f_id varchar(255) PRIMARY KEY,
    f_userid varchar(255),
    f_rname varchar(255),
    f_username varchar(255),
    f_phone varchar(255),
    f_department varchar(255),
    f_query_time integer,
    f_query_area double precision,
    f_plan_id varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_record (
    f_id varchar(255) PRIMARY KEY,
    f_request_id varchar(255),
    f_cloud_id varchar(255),
    f_cloudrule_id varchar(255),
    f_user_id varchar(255),
    f_name varchar(255),
    f_address varchar(255),
    f_tag varchar(255),
    f_type integer,
    f_param text,
    f_wkt text,
    f_area double precision,
    f_lon double precision,
    f_lat double precision,
    f_status integer,
    f_result text,
    f_collect integer,
    f_sort bigint,
    f_querytime timestamp,
    f_update_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_statistics (
    f_id varchar(255) PRIMARY KEY,
    f_task_id varchar(255),
    f_query_id varchar(255),
    f_data_id varchar(255),
    f_type integer,
    f_param text,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_multi_map_config (
    f_id varchar(255) PRIMARY KEY,
    f_key varchar(255),
    f_name varchar(255),
    f_value varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_multi_map_layer (
    f_id varchar(255) PRIMARY KEY,
    f_config_key varchar(255),
    f_name varchar(255),
    f_url text
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_record_new (
    f_id varchar(255) PRIMARY KEY,
    f_task_id varchar(255),
    f_type integer,
    f_rid varchar(255),
    f_cid varchar(255),
    f_status integer,
    f_message text,
    f_total integer,
    f_success integer,
    f_failed integer,
    f_result_ids text,
    f_start_time timestamp,
    f_end_time timestamp,
    f_cost double precision
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_task (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_name varchar(255),
    f_tag varchar(255),
    f_param text,
    f_status integer,
    f_message text,
    f_sort integer,
    f_address varchar(255),
    f_area double precision,
    f_lon double precision,
    f_lat double precision,
    f_create_time timestamp
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_xmxx (
    f_id varchar(255) PRIMARY KEY,
    f_user_id varchar(255),
    f_tag varchar(255),
    f_tool_id varchar(255),
    f_task_id varchar(255),
    f_status integer,
    f_info text,
    f_blocks text
);

CREATE TABLE IF NOT EXISTS tb_cloud_query_plan (
    f_id varchar(255) PRIMARY KEY,
    f_name varchar(255),
    f_desc text,
    f_limit_times integer,
    f_limit_areas double precision,
    f_group varchar(255),
    f_dtsp_id varchar(255),
    f_service_name varchar(255),
    f_params text
);

-- Aggregates of CloudQueryRecordServiceImpl.getCloudQueryTaskByRequestId (one row per request id):
-- UnionNames joins the distinct values with ',', UnionStates adds the states, UnionTimes keeps the earliest time.
CREATE OR REPLACE FUNCTION union_names_step(acc text, val text) RETURNS text LANGUAGE sql IMMUTABLE AS $$
    SELECT CASE WHEN val IS NULL THEN acc WHEN acc IS NULL THEN val
                WHEN val = ANY (string_to_array(acc, ',')) THEN acc ELSE acc || ',' || val END
$$;
CREATE OR REPLACE AGGREGATE UnionNames(text) (SFUNC = union_names_step, STYPE = text);
CREATE OR REPLACE AGGREGATE UnionStates(integer) (SFUNC = int4pl, STYPE = integer, INITCOND = '0');
CREATE OR REPLACE FUNCTION union_times_step(acc timestamp, val timestamp) RETURNS timestamp LANGUAGE sql IMMUTABLE AS $$
    SELECT least(acc, val)
$$;
CREATE OR REPLACE AGGREGATE UnionTimes(timestamp) (SFUNC = union_times_step, STYPE = timestamp);
