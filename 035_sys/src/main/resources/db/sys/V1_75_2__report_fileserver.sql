-- 成果报告的文件服务器（MinIO 接口）：本机的 S3 兼容服务（.ci/standins 在 9000 端口启动，桶 ns-report）
insert into tb_document_fileserver (f_id, f_url, f_endpoint, f_bucket, f_appkey, f_appsecret)
select 1, 'http://localhost:9000', 'http://localhost:9000', 'ns-report', 'ns-report', 'ns-report-secret'
where not exists (select 1 from tb_document_fileserver where f_id = 1);
