-- Tables of the proxy program (026_proxy + 027_proxy), plainest form. Shared tables use "if not exists".
create table if not exists tb_biz_access_authorizer (
    f_id varchar(64) primary key, f_authorizerid varchar(64), f_authorizername varchar(255), f_authorizertype int,
    f_accesstime timestamp, f_resourceid varchar(64), f_accesscount int, f_errors int, f_exception int,
    f_costtime double precision, f_params text);
create table if not exists tb_biz_access_resource (
    f_id varchar(64) primary key, f_resourceid varchar(64), f_resourcetype int, f_accesstime timestamp,
    f_accesscount int, f_errors int, f_exception int, f_costtime double precision, f_params text);
create table if not exists tb_proxy_access_roll (
    f_id varchar(64) primary key, f_resourceid varchar(64), f_authorizerid varchar(64), f_roll int, f_ip varchar(64),
    f_blockedat bigint, f_expiresat bigint, f_reason varchar(500), f_source varchar(64), f_status int);
create table if not exists tb_proxy_temp_statistics (
    f_id varchar(64) primary key default replace(gen_random_uuid()::text, '-', ''), f_authorizetoken varchar(255),
    f_accessid varchar(64), f_accesstype int, f_accesstime timestamp, f_accesscount bigint, f_costtime double precision,
    f_exception bigint default 0, f_resourceid varchar(64), f_resourcetype int, f_params text);
create table if not exists tb_proxy_access_statistics (
    f_id varchar(64) primary key, f_authorizetoken varchar(255), f_accessid varchar(64), f_accesstype int,
    f_accesstime timestamp, f_accesscount bigint default 0, f_costtime double precision default 0,
    f_exception bigint default 0, f_precision int, f_resourceid varchar(64), f_resourcetype int, f_params text,
    f_resourcecategory varchar(64), f_ishide int default 0);
create table if not exists tb_proxy_authorize_token (
    f_id varchar(64) primary key, f_token varchar(255), f_authorizerid varchar(64), f_authorizername varchar(255),
    f_authorizertype int, f_resourceid varchar(64), f_resourcetype int, f_params text, f_status int, f_url text,
    f_relativeurl text, f_indate timestamp, f_ipscope text, f_frequency text, f_xzqlimit text);
create table if not exists tb_proxy_token (
    f_id varchar(64) primary key, f_type int, f_objectid varchar(64), f_objectname varchar(255), f_disable int default 0,
    f_createtime timestamp, f_expiretime timestamp, f_tokenkey varchar(255), f_tokensecret varchar(255),
    f_frequency text, f_xzqlimit text);
create table if not exists tb_proxy_object (
    f_id varchar(64) primary key, f_token varchar(255), f_oname varchar(255), f_aname varchar(255),
    f_serviceid varchar(64), f_servicename varchar(255), f_servicetype varchar(64), f_frequency text, f_ipscope text,
    f_refererscope text, f_xzqlimit text, f_createtime timestamp, f_expiretime timestamp, f_authway int, f_authtype int,
    f_applyid varchar(64), f_params text, f_status int, f_extension text);
create table if not exists tb_proxy_object_router (
    f_id varchar(64) primary key, f_objectid varchar(64), f_token varchar(255), f_router text, f_arouter text,
    f_params text, f_urlprefix text);
create table if not exists tb_proxy_application (
    f_id varchar(64) primary key, f_pid varchar(64), f_name varchar(255), f_type int, f_token varchar(255),
    f_usedynamictoken boolean, f_createtime timestamp);
create table if not exists tb_zyfx_object (
    f_id varchar(64) primary key, f_name varchar(255), f_gs varchar(255));
create table if not exists tb_zyfx_serviceset (
    f_id varchar(64) primary key, f_url text, f_virtualurl text);
create table if not exists tb_zyfx_serviceset_api (
    f_id varchar(64) primary key, f_objectid varchar(64), f_name varchar(255), f_url text, f_virtualurl text,
    f_createtime timestamp, f_updatetime timestamp, f_order int, f_servicetype varchar(64), f_source int,
    f_istest varchar(16));
