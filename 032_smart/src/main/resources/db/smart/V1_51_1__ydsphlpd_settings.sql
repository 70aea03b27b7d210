-- 用地审批合理判定的系统参数（smart_ydsphlpd 分组）与上传文件所在的本机目录文件存储 ydsphlpd
create table if not exists sys_param_group (id bigserial primary key, "key" varchar(100), name varchar(200));
create table if not exists sys_param (id bigserial primary key, group_id bigint, "key" varchar(100), "value" text, "desc" varchar(500));
create table if not exists ds_data_store ("key" varchar(100) primary key, name varchar(200), url varchar(1000), user_name varchar(100), password varchar(200),
    data_source_type int, data_store_type int, category varchar(100), is_default boolean);

insert into ds_data_store ("key", name, url, data_source_type, data_store_type, category, is_default)
select 'ydsphlpd', '用地审批上传文件', '/tmp/ns/ydsphlpd', 32, 2, null, false
where not exists (select 1 from ds_data_store where "key" = 'ydsphlpd');

insert into sys_param_group ("key", name)
select 'smart_ydsphlpd', '用地审批合理判定' where not exists (select 1 from sys_param_group where "key" = 'smart_ydsphlpd');

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group where "key" = 'smart_ydsphlpd'), p.k, p.v from (values
    ('uplaodDsKey', 'ydsphlpd'),
    ('uploadRelativePath', 'upload'),
    ('downloadUrlPrefix', 'http://localhost:8080'),
    ('zipShpLayerName', 'SYQ'),
    ('txtReadType', '1')) p(k, v)
where not exists (select 1 from sys_param s join sys_param_group g on g.id = s.group_id where g."key" = 'smart_ydsphlpd' and s."key" = p.k);
