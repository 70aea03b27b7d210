-- 历史照片（/media/historyImage 国家级）读取的系统参数（CLOUDQUERY 分组），指向本机云查询平台替身的历史照片服务
create table if not exists sys_param_group (id bigserial primary key, "key" varchar(100), name varchar(200));
create table if not exists sys_param (id bigserial primary key, group_id bigint, "key" varchar(100), "value" text, "desc" varchar(500));

insert into sys_param_group ("key", name)
select 'CLOUDQUERY', '云查询' where not exists (select 1 from sys_param_group where "key" = 'CLOUDQUERY');

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group where "key" = 'CLOUDQUERY'), p.k, p.v from (values
    ('gty-history-token', 'http://localhost:18090/cloudquery/history/token'),
    ('gty-history-appkey', 'ns-api'),
    ('gty-history-appsecret', 'local-history-secret'),
    ('gty-history-api', 'http://localhost:18090/cloudquery/history/medias')) p(k, v)
where not exists (select 1 from sys_param s join sys_param_group g on g.id = s.group_id where g."key" = 'CLOUDQUERY' and s."key" = p.k);
