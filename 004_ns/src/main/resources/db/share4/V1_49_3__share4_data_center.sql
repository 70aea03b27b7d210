create table if not exists tb_share4_datacenter_collection (f_id text primary key, f_dataid text, f_userid text);
create table if not exists tb_share4_data_apply (f_id text primary key, f_name text, f_userid text, f_username text, f_dataapplytype int, f_checkstatus int, f_checkpersonid text, f_checkdate timestamp, f_downloadstatus int, f_hasreadapply int, f_hasreadcheck int, f_createtime timestamp);
create table if not exists tb_share4_data_apply_detail (f_id text primary key, f_applyid text, f_dataid text, f_dataname text, f_datatype int, f_xzqlimit text, f_orgtype text, f_exportformat text, f_clip int, f_filter text, f_fields text, f_minlevel int, f_maxlevel int);
create table if not exists tb_share4_data_copy (f_id text primary key, f_applyid text, f_status int, f_copydate timestamp);
