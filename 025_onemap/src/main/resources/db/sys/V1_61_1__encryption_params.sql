-- 坐标偏移（脱密）服务配置 hnSys/encryptionConfig，供偏移转换加密工具与数据查询偏移监听读取；地址指向本机的替身，token 为替身的长期 token
insert into sys_param (group_id, "key", "value")
select s.id, 'encryptionConfig', '{"url":"http://localhost:18090/offset","requestid":"ns","token":"ns-offset-token","isexpire":false,"username":"ns","password":"ns"}'
from sys_param_group s
where s."key" = 'hnSys'
  and not exists (select 1 from sys_param x where x.group_id = s.id and x."key" = 'encryptionConfig');
