-- 静态文件地址（fileResource）：uploadFile-dir 下 fileResource 目录的公开地址，FileController、AtlasService 与分类图片
-- 在其后接 fileResource 之后的相对路径；由本机的静态文件替身（stubs 的 /static，目录即 uploadFile-dir）提供
insert into tbsys_config (f_id, f_key, f_value, f_desc)
select 'fileResource', 'fileResource', 'http://localhost:18090/static/fileResource/', '浏览静态文件的Nginx反向代理地址'
where not exists (select 1 from tbsys_config where f_key = 'fileResource');
