-- 一张图（024_onemap）用到的表，列与实体对应
CREATE EXTENSION IF NOT EXISTS postgis;

CREATE TABLE IF NOT EXISTS tb_biz_anal_solution (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_analsolution_user (
    f_id varchar PRIMARY KEY,
    f_department varchar,
    f_solutionid varchar,
    f_user varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_analy_service (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis (
    f_id varchar PRIMARY KEY,
    f_jsonstr varchar,
    f_key varchar,
    f_pid varchar,
    f_sort integer,
    f_level integer,
    f_name varchar,
    f_type integer,
    f_years varchar,
    f_version varchar,
    f_autoload integer,
    f_showlabel integer,
    f_ymax double precision,
    f_ymin double precision,
    f_xmax double precision,
    f_xmin double precision
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis_catalog_layer (
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_year varchar,
    f_version varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis_hotservice (
    f_analysisid varchar,
    f_id varchar PRIMARY KEY,
    f_serviceid varchar,
    f_servicetype varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis_item (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_pid varchar,
    f_type integer,
    f_level integer,
    f_itemid varchar,
    f_sort integer,
    f_isdefault integer
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis_role (
    f_id varchar PRIMARY KEY,
    f_analyid varchar,
    f_roleid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_analysis_service (
    f_id varchar PRIMARY KEY,
    f_year integer,
    f_servicetype integer,
    f_createtime timestamp,
    f_count integer
);

CREATE TABLE IF NOT EXISTS tb_biz_analysiscatalog_solution (
    f_id varchar PRIMARY KEY,
    f_solutionid varchar,
    f_analysisid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_biz_data (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_biz_layer_collect (
    f_id varchar PRIMARY KEY,
    f_catalogschemeid varchar,
    f_userid varchar,
    f_layerid varchar,
    f_themeid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_biz_map_service (
    f_id varchar PRIMARY KEY,
    f_funkey varchar,
    f_name varchar,
    f_servicetype integer,
    f_url varchar,
    f_jsonstr varchar,
    f_createtime timestamp,
    f_xzqdm varchar,
    f_imageurl varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_biz_map_service_image (
    f_id varchar PRIMARY KEY,
    f_image bytea
);

CREATE TABLE IF NOT EXISTS tb_biz_biz_unit (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_catalog (
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_sort integer,
    f_level integer,
    f_name varchar,
    f_url varchar,
    f_type integer,
    f_version varchar,
    f_years varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_catalog_logiclayer (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_autoload integer,
    f_legend varchar,
    f_userid bigint,
    f_xmin double precision,
    f_xmax double precision,
    f_ymin double precision,
    f_ymax double precision,
    f_meta varchar,
    f_sttype varchar,
    f_desc varchar,
    f_showlabel integer,
    f_zttype varchar,
    f_yzfx varchar,
    f_tjfx varchar,
    f_years varchar,
    f_version varchar,
    f_opacity integer,
    f_onlinequery varchar,
    f_glcxfa varchar,
    f_lshs varchar,
    f_description varchar,
    f_updatetime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_catalog_new (
    f_id varchar PRIMARY KEY,
    f_catalogtype integer,
    f_logiclayerid varchar,
    f_pid varchar,
    f_sort integer,
    f_type integer,
    f_level integer,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_catalogjson_role (
    f_id varchar PRIMARY KEY,
    f_catalogtype varchar,
    f_roleid varchar,
    f_notcatalogid varchar,
    f_idtype varchar,
    f_catalogschemeid varchar,
    id varchar,
    catalog_type varchar,
    role_id varchar,
    not_catalog_id varchar,
    id_type varchar,
    catalog_scheme_id varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_cataloglayer (
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_version varchar,
    f_isdefault integer,
    f_serid bigint,
    f_name varchar,
    f_url varchar,
    f_servicetype integer,
    f_maxlevel integer,
    f_minlevel integer,
    f_params varchar,
    f_xmax double precision,
    f_xmin double precision,
    f_ymax double precision,
    f_ymin double precision,
    f_queryurl varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_classify (
    f_id varchar PRIMARY KEY,
    f_weight integer,
    f_type integer,
    f_name varchar,
    f_pid varchar,
    f_level integer
);

CREATE TABLE IF NOT EXISTS tb_biz_data_classify_hot_tags (
    f_id varchar PRIMARY KEY,
    f_dataclassifyid varchar,
    f_hottagsid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute (
    f_id bigserial PRIMARY KEY,
    f_name varchar,
    f_createtime timestamp,
    f_taskid varchar,
    f_sjtqzt integer,
    f_sjlx varchar,
    f_sjtqmodel varchar,
    f_tasktype varchar,
    f_state integer,
    f_endtime timestamp,
    f_sjxzzt integer,
    f_sjxzusers varchar,
    f_sjxzsjs varchar,
    f_starttime timestamp,
    f_result varchar,
    f_sjtqdw varchar,
    f_isonline integer,
    f_userid bigint,
    f_username varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute_check (
    f_id varchar PRIMARY KEY,
    f_taskid bigint,
    f_sjtgdw varchar,
    f_isonline integer,
    f_ispass integer,
    f_checkdata timestamp,
    f_sjkbr varchar,
    f_kbrdh varchar,
    f_kbrdwdz varchar,
    f_kbrq varchar,
    f_sfykb varchar,
    f_checkperson varchar,
    f_checkpersonid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute_param (
    f_id bigint PRIMARY KEY,
    f_taskid bigint,
    f_tablename varchar,
    f_dsname varchar,
    f_dsid varchar,
    f_flds varchar,
    f_filters varchar,
    f_layername varchar,
    f_aliasname varchar,
    f_bigclass varchar,
    f_smallclass varchar,
    f_databaseattribute varchar,
    f_databasetype varchar,
    f_datasourcetype varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute_setting (
    f_id bigserial PRIMARY KEY,
    f_range varchar,
    f_ogtype integer,
    f_format varchar,
    f_xzqgroupid varchar,
    f_extent varchar,
    f_clip integer,
    f_useogfld integer,
    f_ogfld varchar,
    f_kjgltype integer
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute_type (
    f_id bigint PRIMARY KEY,
    f_opyaddress varchar,
    f_copydate timestamp,
    f_dlcount bigint,
    f_desc varchar,
    f_dlend timestamp,
    f_dlstart timestamp,
    f_dtype varchar,
    f_copyperson varchar,
    f_pid bigint,
    f_copytel varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_distribute_user (
    f_id varchar PRIMARY KEY,
    f_taskid bigint,
    f_userid bigint,
    f_username varchar,
    f_isconfirm varchar,
    f_isreceive varchar,
    f_receivedate timestamp,
    f_sjkbr varchar,
    f_kbrdh varchar,
    f_kbrdwdz varchar,
    f_kbrq varchar,
    f_sfykb varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_service (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_count integer,
    f_createtime timestamp,
    f_imageurl varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_service_check (
    f_id varchar PRIMARY KEY,
    f_taskid varchar,
    f_ispass integer,
    f_checkdata timestamp,
    f_sdateline timestamp,
    f_edateline timestamp,
    f_maxnum integer,
    f_checkperson varchar,
    f_checkpersonid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_service_params (
    f_id varchar PRIMARY KEY,
    f_taskid varchar,
    f_tableid varchar,
    f_dataserviceid varchar,
    f_filters varchar,
    f_flds varchar,
    f_tablename varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_data_service_push (
    f_id varchar PRIMARY KEY,
    f_taskid varchar,
    f_isreceive varchar,
    f_receivedate timestamp,
    f_userid varchar,
    f_sdateline timestamp,
    f_edateline timestamp,
    f_maxnum integer
);

CREATE TABLE IF NOT EXISTS tb_biz_data_service_task (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_tasktype integer,
    f_createtime timestamp,
    f_sjtqzt integer,
    f_state integer,
    f_sjlx varchar,
    f_isonline integer,
    f_userid varchar,
    f_department varchar,
    f_username varchar,
    f_endtime timestamp,
    f_jobid varchar,
    f_sjxzzt integer,
    f_downloadnum integer
);

CREATE TABLE IF NOT EXISTS tb_biz_data_submission (
    f_id varchar PRIMARY KEY,
    f_createtime timestamp,
    f_state integer,
    f_backreason varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_dataservice_setting (
    f_id varchar PRIMARY KEY,
    f_taskid varchar,
    f_range varchar,
    f_extent varchar,
    f_clip integer,
    f_ogtype integer,
    f_format varchar,
    f_xzqgroup varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_display_fields (
    f_id varchar PRIMARY KEY,
    f_itemid varchar,
    f_fldid varchar,
    f_hide integer,
    f_sort integer,
    f_type varchar,
    f_pid varchar,
    f_afield varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_featureclass (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_datasourceid varchar,
    f_srid integer,
    f_keyfieldname varchar,
    f_shapefieldname varchar,
    f_areafieldname varchar,
    f_areaunittype integer,
    f_geometrytype integer
);

CREATE TABLE IF NOT EXISTS tb_biz_feedback (
    f_id varchar PRIMARY KEY,
    f_isread integer,
    f_userid varchar,
    f_createtime timestamp,
    f_ip varchar,
    f_answer varchar,
    f_status integer
);

CREATE TABLE IF NOT EXISTS tb_biz_field_aliases (
    f_id varchar PRIMARY KEY,
    f_aliases varchar,
    f_name varchar,
    f_pid varchar,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_biz_flow_statistic (
    f_id varchar PRIMARY KEY,
    f_begintime timestamp,
    f_taskid varchar,
    f_taskname varchar,
    f_userid varchar,
    f_version2d varchar,
    f_filewkt varchar,
    f_customdatatypeid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_hot_tags (
    f_id varchar PRIMARY KEY,
    f_type integer,
    f_weight integer
);

CREATE TABLE IF NOT EXISTS tb_biz_hztj (
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_sort integer,
    f_level integer,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_index (
    f_id varchar PRIMARY KEY,
    f_monitorperiod integer,
    f_associatebehavior varchar,
    f_legend varchar,
    f_serverid varchar,
    f_desc varchar,
    f_name varchar,
    f_unit varchar,
    f_type integer
);

CREATE TABLE IF NOT EXISTS tb_biz_index_observedvalue (
    f_id varchar PRIMARY KEY,
    f_indexid varchar,
    f_regioncode varchar,
    f_time integer,
    f_value double precision
);

CREATE TABLE IF NOT EXISTS tb_biz_index_threshold (
    f_id varchar PRIMARY KEY,
    f_indexid varchar,
    f_time integer,
    f_value double precision,
    f_regioncode varchar,
    f_compare integer
);

CREATE TABLE IF NOT EXISTS tb_biz_item (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_autoload integer,
    f_showlabel integer,
    f_xmin double precision,
    f_ymin double precision,
    f_xmax double precision,
    f_ymax double precision,
    f_minlevel integer,
    f_maxlevel integer,
    f_sort integer,
    f_version varchar,
    f_versions varchar,
    f_opacity integer,
    f_description varchar,
    f_json varchar,
    f_tablename varchar,
    f_tableid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_item_catalog (
    f_catalogtype integer,
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_logiclayerid varchar,
    f_name varchar,
    f_type integer,
    f_level integer,
    f_sort integer,
    f_catalogschemeid varchar,
    f_params varchar,
    f_version varchar,
    f_versions varchar,
    f_imageurl varchar,
    f_key varchar,
    f_xmin double precision,
    f_xmax double precision,
    f_ymin double precision,
    f_ymax double precision,
    f_autoload integer
);

CREATE TABLE IF NOT EXISTS tb_biz_item_fields_relation (
    f_id varchar PRIMARY KEY,
    f_tablename varchar,
    f_yzfx varchar,
    f_sjcx varchar,
    f_hztj varchar,
    f_lshs varchar,
    f_itemid varchar,
    f_region integer,
    f_vec varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_item_layer (
    f_id varchar PRIMARY KEY,
    f_version varchar,
    f_itemid varchar,
    f_url varchar,
    f_servicetype integer,
    f_sort integer,
    f_minlevel integer,
    f_maxlevel integer,
    f_params varchar,
    f_isdefault integer,
    f_tablename varchar,
    f_tableid varchar,
    f_name varchar,
    f_type varchar,
    f_exceptid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_map_service_token (
    f_id varchar PRIMARY KEY,
    f_state integer,
    f_createtime timestamp,
    f_userid varchar,
    f_svrid varchar,
    f_expiretime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_mapservice (
    f_id varchar PRIMARY KEY,
    f_url varchar,
    f_servicetype integer,
    f_name varchar,
    f_dl varchar,
    f_xl varchar,
    f_type integer,
    f_year integer,
    f_srid integer,
    f_createtime timestamp,
    f_userid bigint,
    f_desc varchar,
    f_xzqdm varchar,
    f_xzqmc varchar,
    f_count bigint,
    f_xmin double precision,
    f_xmax double precision,
    f_ymin double precision,
    f_ymax double precision,
    f_method varchar,
    f_classification integer,
    f_kjck varchar,
    f_fbr varchar,
    f_lxdh varchar,
    f_unit varchar,
    f_requestparams varchar,
    f_returnparams varchar,
    f_requestexample varchar,
    f_returnexample varchar,
    f_json varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_mapservice_accessrecord (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_monitor_index_system (
    f_id bigserial PRIMARY KEY,
    f_indexid varchar,
    f_name varchar,
    f_order integer,
    f_pid bigint,
    f_tag varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_my_data_source (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_connparams varchar,
    f_username varchar,
    f_pwd varchar,
    f_type integer,
    f_dskey varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_object_token (
    id varchar,
    f_relid varchar,
    f_token varchar,
    f_userid bigint,
    f_reltype integer
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_catalog_image (
    f_id varchar PRIMARY KEY,
    f_image bytea
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_catalog_json (
    f_id varchar PRIMARY KEY,
    f_catalogschemeid varchar,
    f_catalogtype varchar,
    f_notcatalogid varchar,
    f_updatetime timestamp,
    f_catalogjson varchar,
    f_logicid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_catalog_scheme (
    f_id varchar PRIMARY KEY,
    f_catalogtype integer,
    f_isdefault integer,
    f_name varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_catalog_thematic (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_color (
    f_id varchar PRIMARY KEY,
    f_describe varchar,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_color_item (
    f_id varchar PRIMARY KEY,
    f_code varchar,
    f_color varchar,
    f_colorid varchar,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_field_analys (
    f_id varchar PRIMARY KEY,
    f_alias varchar,
    f_field varchar,
    f_fieldtype varchar,
    f_key varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_item_analysis (
    f_id varchar PRIMARY KEY,
    f_itemid varchar,
    f_key varchar,
    f_name varchar,
    f_type varchar,
    f_url varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_one_map_item_fields (
    f_id varchar PRIMARY KEY,
    f_aliases varchar,
    f_colorid varchar,
    f_dictkey varchar,
    f_fldtype integer,
    f_hide integer,
    f_iscolor integer,
    f_itemid varchar,
    f_name varchar,
    f_pid varchar,
    f_relid varchar,
    f_sort integer,
    f_type integer,
    f_relidtype varchar,
    f_fieldrelation varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_online_scheme (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_groupfield varchar,
    f_stattarget varchar,
    f_layerid varchar,
    f_userid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_person_collection (
    f_id varchar PRIMARY KEY,
    f_type integer,
    f_userid varchar,
    f_dataclassifyid varchar,
    f_createtime timestamp,
    f_username varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_plan_analysis_pdf_img (
    f_id varchar PRIMARY KEY,
    f_analyzeid varchar,
    f_code varchar,
    f_img varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_plan_analysistype (
    f_id varchar PRIMARY KEY,
    f_rule integer,
    f_prefilter varchar,
    f_ytfldm varchar,
    f_layertypeid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_plan_bookmark (
    f_id varchar PRIMARY KEY,
    f_userid varchar,
    f_xmbh varchar,
    f_xmmc varchar,
    f_xmwz varchar,
    f_ydlx varchar,
    f_shape varchar,
    f_area double precision,
    f_layer varchar,
    f_resultinfo varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_plan_layerinfo (
    f_id varchar PRIMARY KEY,
    f_layertypeid varchar,
    f_year integer,
    f_layername varchar,
    f_datasourceid varchar,
    f_srid integer,
    f_keyfieldname varchar,
    f_shapefieldname varchar,
    f_areafieldname varchar,
    f_areaunittype integer,
    f_showfieldname varchar,
    f_showfieldaliasname varchar,
    f_geometrytype integer
);

CREATE TABLE IF NOT EXISTS tb_biz_plan_layertype (
    f_id varchar PRIMARY KEY,
    f_order integer,
    f_parentid varchar,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_resouce_classify (
    f_id varchar PRIMARY KEY,
    f_pid varchar,
    f_sort integer,
    f_level integer,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_search_history (
    f_id varchar PRIMARY KEY,
    f_userid varchar,
    f_type varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_service_apply (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_service_basic_info (
    f_id bigserial PRIMARY KEY,
    f_svrtype integer,
    f_name varchar,
    f_url varchar,
    f_xmin double precision,
    f_ymin double precision,
    f_xmax double precision,
    f_ymax double precision
);

CREATE TABLE IF NOT EXISTS tb_biz_service_catalog (
    f_id varchar PRIMARY KEY,
    f_serviceid varchar,
    f_catalogtype integer,
    f_sort integer,
    f_name varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_service_catalog_type (
    f_id varchar PRIMARY KEY,
    f_type integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_biz_service_data_classify (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_service_fl (
    f_id varchar PRIMARY KEY,
    f_svrid varchar,
    f_clsid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_serviceapply (
    f_svrid varchar,
    f_userid varchar,
    id varchar,
    f_name varchar,
    f_reason varchar,
    f_createtime timestamp,
    f_expiretime timestamp,
    f_state integer,
    f_avaltime timestamp,
    f_avaluserid varchar,
    f_avalmsg varchar,
    f_xzqdm varchar,
    f_granted integer
);

CREATE TABLE IF NOT EXISTS tb_biz_simple_data_source (
    f_id varchar PRIMARY KEY,
    f_dskey varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_simple_service_apply (
    f_id varchar PRIMARY KEY,
    f_state integer,
    f_svrid varchar,
    f_userid varchar,
    f_expiretime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_siting_analysisitem (
    f_id varchar PRIMARY KEY,
    f_analysisid varchar,
    f_factorid varchar,
    f_filtertype integer,
    f_filter varchar,
    factor_item text
);

CREATE TABLE IF NOT EXISTS tb_biz_siting_analysisrecord (
    f_id varchar PRIMARY KEY,
    f_analysisfeatureclassid varchar,
    f_xzqdm varchar,
    f_projectname varchar,
    f_projectunit varchar,
    f_minarea double precision,
    f_maxarea double precision,
    f_ydlx varchar,
    f_usedlayerids varchar,
    analysis_item_list text
);

CREATE TABLE IF NOT EXISTS tb_biz_siting_cache (
    f_id varchar PRIMARY KEY,
    f_tablename varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_siting_factor (
    f_id varchar PRIMARY KEY,
    f_factorname varchar,
    f_featureclassid varchar,
    f_prefilter varchar,
    f_valuedomain varchar,
    f_order integer,
    f_field varchar,
    f_tag varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_siting_factor_bookmark (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_userid varchar,
    f_ydlx varchar,
    f_factorinfo varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_special_stat_model (
    f_id varchar PRIMARY KEY,
    f_name varchar,
    f_servicename varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_special_stat_result (
    f_id varchar PRIMARY KEY,
    f_result varchar,
    f_taskid varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_special_stat_task (
    f_id varchar PRIMARY KEY,
    f_taskstatus varchar,
    f_modelid varchar,
    f_createtime timestamp,
    f_progress integer,
    f_finishtime timestamp,
    f_year1 varchar,
    f_year2 varchar,
    f_modelname varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_specialstattable (
    f_id varchar PRIMARY KEY,
    f_modelid varchar,
    f_layer varchar,
    f_layeralias varchar,
    f_years varchar(1000),
    f_order integer
);

CREATE TABLE IF NOT EXISTS tb_biz_statistic (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_theme_catalog (
    f_id varchar PRIMARY KEY,
    f_autoload integer,
    f_catalogschemeid varchar,
    f_pid varchar,
    f_name varchar,
    f_sort integer,
    f_logiclayerid varchar,
    f_imageurl varchar,
    f_type integer
);

CREATE TABLE IF NOT EXISTS tb_biz_tower_video (
    f_id varchar PRIMARY KEY,
    f_channelcode varchar,
    f_devicecode varchar,
    f_type varchar,
    f_token varchar,
    f_name varchar,
    f_geom varchar,
    f_lng varchar,
    f_lan varchar
);

CREATE TABLE IF NOT EXISTS tb_biz_unit_service (
    f_id varchar PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS tb_biz_user_book_mark (
    f_id varchar PRIMARY KEY,
    f_type integer,
    f_order integer,
    f_userid varchar,
    f_catalogschemeid varchar,
    f_name varchar,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_ypyj_layer_item (
    f_id varchar PRIMARY KEY,
    f_order integer
);

CREATE TABLE IF NOT EXISTS tbland_thematic (
    f_cls2 varchar,
    f_mj double precision,
    f_type varchar,
    f_scene varchar,
    f_id varchar PRIMARY KEY,
    f_xzqdm varchar,
    f_xzqmc varchar,
    f_level integer,
    f_cls1 varchar
);

CREATE TABLE IF NOT EXISTS v_service_monitor (
    f_id varchar PRIMARY KEY,
    f_classification varchar,
    f_name varchar,
    f_recordid varchar,
    f_dataid varchar,
    f_servicetype integer,
    f_total_times bigint,
    f_url varchar,
    f_userid varchar,
    f_username varchar,
    f_recordtime timestamp
);
