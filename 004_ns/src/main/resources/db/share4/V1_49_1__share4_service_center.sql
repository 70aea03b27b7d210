create table if not exists tb_share4_service (f_id text primary key, f_oid text, f_name text, f_alias text, f_version text, f_groupid smallint, f_servicetype smallint, f_url text, f_iconid text, f_count int, f_searchcount int, f_isdel int default 0);
create table if not exists tb_share4_dataservice (f_id text primary key, f_method smallint, f_requestexample text, f_reponseexample text, f_producetime timestamp, f_produceunit text, f_srs text, f_updatetime timestamp, f_databaseid text, f_tableid text, f_tablename text, f_params text, f_isdel int default 0);
create table if not exists tb_share4_analysisservice (f_id text primary key, f_method smallint, f_requestexample text, f_reponseexample text, f_producetime timestamp, f_produceunit text, f_srs text, f_updatetime timestamp, f_inputparams text, f_outputparams text, f_responsetime int, f_concurrent int, f_colony text, f_involvedata text, f_isdel int default 0);
create table if not exists tb_share4_appservice (f_id text primary key, f_labels text, f_desc text, f_detailimg text, f_homedesc text, f_homeimg text, f_isdel int default 0);
create table if not exists tb_share4_service_interface (f_id text primary key, f_serviceid text, f_isdel int default 0);
create table if not exists tb_share4_icon (f_id text primary key, f_icon text, f_thumnail text);
create table if not exists tb_share4_service_collection (f_id text primary key, f_serviceid text, f_userid text);
create table if not exists tb_share4_service_catalog_node (f_id text primary key, f_pid text, f_catalogid text, f_name text, f_desc text, f_nodecode text, f_order int, f_createtime timestamp);
create table if not exists tb_share4_catalog_service (f_id text primary key, f_nodeid text, f_nodecode text, f_serviceid text, f_order int);
