-- Tables of the 034_sys entities (JPA domain and MyBatis-Plus entity classes).

CREATE TABLE IF NOT EXISTS tb_biz_hottags (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_weight integer,
    f_type integer,
    f_usrid varchar(255),
    f_username varchar(255),
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_biz_personcollection (
    f_id varchar(50) PRIMARY KEY,
    f_dataclassifyid varchar(255),
    f_type integer,
    f_usrid varchar(255),
    f_username varchar(255),
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tb_cfg_buildconfig (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_url varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_data_classify (
    f_id varchar(50) PRIMARY KEY,
    f_pid varchar(255),
    f_name varchar(255),
    f_level integer,
    f_type integer,
    f_sort integer,
    f_isdefault integer,
    f_weight integer,
    f_mapserviceid varchar(255),
    f_area varchar(255),
    f_year integer,
    f_datatype varchar(255),
    f_srid varchar(255),
    f_des varchar(255),
    f_imgurl varchar(255),
    f_xzqmc varchar(255),
    f_bigclass varchar(255),
    f_smallclass varchar(255),
    f_json varchar(255),
    f_ysjinfo varchar(255),
    f_datasourcetype varchar(255),
    f_databasetype varchar(255),
    f_elementclassname varchar(255),
    f_databaseattribute varchar(255),
    f_fields varchar(255),
    f_isysj varchar(255),
    f_sjtqmodel varchar(255),
    f_registertime timestamp
);

CREATE TABLE IF NOT EXISTS tb_cfg_dict (
    f_id varchar(50) PRIMARY KEY,
    f_key varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cfg_dict_value (
    f_id varchar(50) PRIMARY KEY,
    f_itemtext varchar(255),
    f_itemvalue varchar(255),
    f_dictid varchar(255),
    f_pid varchar(255),
    f_level integer,
    f_sort integer,
    f_json varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapcity (
    f_id varchar(50) PRIMARY KEY,
    f_region varchar(255),
    f_defaultcity varchar(255),
    f_hotcity varchar(255),
    f_type integer,
    f_region_text varchar(255),
    f_defaultcity_text varchar(255),
    f_hotcity_text varchar(255),
    f_show_country integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapconfig (
    f_id varchar(50) PRIMARY KEY,
    f_config varchar(255),
    f_configtype integer,
    f_sth varchar(255)
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapconfig3d (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_type varchar(255),
    f_url varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapdatatype (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_configtype integer,
    f_status integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapdatatype3d (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapqueryservice (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_url varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_mapservice (
    f_id varchar(50) PRIMARY KEY,
    f_pid varchar(255),
    f_name varchar(255),
    f_url varchar(255),
    f_type varchar(255),
    f_isvisible integer,
    f_layers varchar(255),
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_model3dconfig (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_url varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_terrainconfig (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_type varchar(255),
    f_url varchar(255),
    f_isdefault integer,
    f_state integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_cfg_terraintype (
    f_id varchar(50) PRIMARY KEY,
    f_name varchar(255),
    f_isdefault integer,
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tb_dataclassify_hottags (
    f_id varchar(50) PRIMARY KEY,
    f_dataclassifyid varchar(255),
    f_hottagsid varchar(255),
    f_usrid varchar(255),
    f_username varchar(255),
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tbdm_enumeratorvalue (
    f_dicno bigint,
    f_dicname varchar(255),
    f_diccodelen bigint,
    f_dictype bigint,
    f_dicdesc varchar(255),
    f_key varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_application (
    f_id varchar(50) PRIMARY KEY,
    f_username varchar(255),
    f_callbackurl varchar(255),
    f_ca_sn varchar(255),
    f_appid varchar(255),
    f_appsecret varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_application_role (
    f_id varchar(50) PRIMARY KEY,
    f_applicationid varchar(255),
    f_roleid varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_config (
    f_id varchar(50) PRIMARY KEY,
    f_key varchar(255),
    f_value varchar(255),
    f_desc varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_function (
    f_id varchar(50) PRIMARY KEY,
    f_key varchar(255),
    f_name varchar(255),
    f_type varchar(255),
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tbsys_function_menu (
    f_id varchar(50) PRIMARY KEY,
    f_functionid varchar(255),
    f_menuid varchar(255),
    f_sort integer
);

CREATE TABLE IF NOT EXISTS tbsys_function_role (
    f_id varchar(50) PRIMARY KEY,
    f_functionid varchar(255),
    f_menuid varchar(255),
    f_roleid varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_menu (
    f_id varchar(50) PRIMARY KEY,
    f_pid varchar(255),
    f_key varchar(255),
    f_name varchar(255),
    f_level integer,
    f_sort integer,
    f_isleaf integer,
    f_link varchar(255),
    f_newpage integer,
    f_nologin integer,
    f_path varchar(255),
    f_params varchar(255),
    f_systemid integer,
    f_valid integer,
    f_homevalid integer
);

CREATE TABLE IF NOT EXISTS tbsys_menu_role (
    f_id varchar(50) PRIMARY KEY,
    f_menuid varchar(255),
    f_roleid varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_message (
    f_id varchar(50) PRIMARY KEY,
    f_messageid varchar(255),
    f_topic varchar(255),
    f_producergroup varchar(255),
    f_relationid varchar(255),
    f_userid varchar(255),
    f_messagecontext text,
    f_state integer,
    f_createtime timestamp,
    f_endtime timestamp
);

CREATE TABLE IF NOT EXISTS tbsys_role (
    f_id varchar(50) PRIMARY KEY,
    f_rolename varchar(255),
    f_level integer,
    f_state integer,
    f_createtime timestamp
);

CREATE TABLE IF NOT EXISTS tbsys_user (
    f_id varchar(50) PRIMARY KEY,
    f_username varchar(255),
    f_alisname varchar(255),
    f_tel varchar(255),
    f_worktel varchar(255),
    f_email varchar(255),
    f_xzqdm varchar(255),
    f_deptid varchar(255),
    f_deptname varchar(255),
    f_userlevel integer,
    f_imgid varchar(255),
    f_sex integer,
    f_createtime timestamp,
    f_mobile varchar(255)
);

CREATE TABLE IF NOT EXISTS tbsys_user_role (
    f_id varchar(50) PRIMARY KEY,
    f_userid varchar(255),
    f_roleid varchar(255)
);

ALTER TABLE tbsys_user ADD COLUMN IF NOT EXISTS f_password varchar(255);

CREATE TABLE IF NOT EXISTS tbsys_scene (
    f_id varchar(50) PRIMARY KEY,
    f_userid varchar(255),
    f_name varchar(255),
    f_content text
);

CREATE TABLE IF NOT EXISTS tbsys_user_bookmark (
    f_id varchar(50) PRIMARY KEY,
    f_userid varchar(255),
    f_name varchar(255),
    f_content text
);
