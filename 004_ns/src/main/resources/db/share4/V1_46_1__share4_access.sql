create table if not exists tb_share4_datacenter_access (f_id text primary key, f_dataid text, f_count bigint, f_todaycount bigint);
