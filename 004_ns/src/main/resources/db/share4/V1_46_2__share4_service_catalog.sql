create table if not exists tb_share4_service_catalog (f_id text primary key, f_name text, f_isdefault int, f_createtime timestamp);
