-- 图集报告的上传下载方式：共享目录（AtlasController、AtlasService 读取 AtlasIOMethod）
insert into tbsys_config (f_id, f_key, f_value, f_desc)
select 'AtlasIOMethod', 'AtlasIOMethod', 'share', '图集报告上传下载方式（参数值填写minio或者share）'
where not exists (select 1 from tbsys_config where f_key = 'AtlasIOMethod');

-- 共享文件目录：FileService 把上传的文件存于其下，FileController 的下载只认 project.uploadDir 下的文件，
-- 故与 application.yml 的 project.uploadDir（java.io.tmpdir 下的 ns/upload）为同一目录
delete from tbsys_config where f_key = 'uploadFile-dir';
insert into tbsys_config (f_id, f_key, f_value, f_desc) values ('uploadFile-dir', 'uploadFile-dir', '/tmp/ns/upload', '共享文件目录地址');

-- 枚举字典的值项（EnumeratorDomain，f_dicno 对应 tbdm_enumeratorvalue）
CREATE TABLE IF NOT EXISTS tbdm_enumeratordomain (
    f_id bigint PRIMARY KEY,
    f_dicno bigint,
    f_code varchar(255),
    f_name varchar(255)
);
