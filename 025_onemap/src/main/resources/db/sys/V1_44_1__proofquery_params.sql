-- 举证照片云查询（/proofquery）读取的系统参数，服务地址指向本机的替身
insert into sys_param_group ("key", name)
select 'ProofQueryParms', '举证照片云查询' where not exists (select 1 from sys_param_group s where s."key" = 'ProofQueryParms');

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group s where s."key" = 'ProofQueryParms'), p.k, p.v from (values
    ('server_ip', 'http://localhost:18090/proofquery'),
    ('grant_type', 'password'),
    ('username', 'onemap'),
    ('password', 'onemap')) p(k, v)
where not exists (select 1 from sys_param x join sys_param_group g on g.id = x.group_id where g."key" = 'ProofQueryParms' and x."key" = p.k);
