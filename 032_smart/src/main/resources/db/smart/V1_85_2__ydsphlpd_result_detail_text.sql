-- 用地审批合理判定：任务详情首次查询后把结果（各地块的 WKT 与压占面积，JSON）存入 f_result_detail，255 个字符放不下
alter table tb_smart_ydsphlpd_taskdata alter column f_result_detail type text;
