-- 长规政务平台对接（/cgzwpt）读取的系统参数：平台配置 hnSys/cgzhptConfig 与用户服务账号 jckj/user、jckj/password，地址指向本机的替身
insert into sys_param_group ("key", name)
select g.k, g.n from (values ('hnSys', '系统对接'), ('jckj', '集成框架')) g(k, n)
where not exists (select 1 from sys_param_group s where s."key" = g.k);

insert into sys_param (group_id, "key", "value")
select (select id from sys_param_group s where s."key" = p.g), p.k, p.v from (values
    ('hnSys', 'cgzhptConfig', '{"configData":[{"baseUrl":"http://localhost:18090/cgzhpt","Authorization":"Basic bnM6bnM="}],"tokenUrl":"/oauth/token","userTokenUrl":"/user/token","departUrl":"/dept/list","userListUrl":"/user/list","userPhoneUrl":"/user/phone","openDetail":"/open/detail","syncTime":"2020-01-01","unitIds":"D1","roleIds":"1"}'),
    ('jckj', 'user', 'admin'),
    ('jckj', 'password', 'admin')) p(g, k, v)
where not exists (select 1 from sys_param x join sys_param_group s on s.id = x.group_id where s."key" = p.g and x."key" = p.k);
