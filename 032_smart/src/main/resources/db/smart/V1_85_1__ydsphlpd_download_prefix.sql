-- 用地审批合理判定：分析引擎据 downloadUrlPrefix 下载上传的所有权 zip（<前缀>/datasource/filestorage/download），
-- 指向数据存储文件下载的本机替身（stubs 的 /dms，读数据存储 ydsphlpd 的目录）
update sys_param set "value" = 'http://localhost:18090/dms'
where "key" = 'downloadUrlPrefix' and group_id = (select id from sys_param_group where "key" = 'smart_ydsphlpd');
