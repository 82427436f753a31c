-- Report tables of 014_normalworkpiece (MySQL/MariaDB). The build generates the jOOQ model
-- com.quaromex.reporting.model.po from this file. key_hash is the key each task looks rows up by.
-- t_inf_produce_count_*: summed piece counts, t_inf_oee_p_*: summed academic beat (OEE performance).

CREATE TABLE t_inf_produce_count_hourly_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_hour INT,
  count INT
);

CREATE TABLE t_inf_produce_count_daily_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_day DATE,
  count INT
);

CREATE TABLE t_inf_produce_count_daily_shift_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  shift_id BIGINT,
  t_day DATE,
  count INT
);

CREATE TABLE t_inf_produce_count_weekly_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_year_week INT,
  count INT
);

CREATE TABLE t_inf_produce_count_monthly_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_year_month INT,
  count INT
);

CREATE TABLE t_inf_oee_p_daily_shift_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  shift_id BIGINT,
  t_day DATE,
  academic_beat_long INT
);

CREATE TABLE t_inf_oee_p_daily_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_day DATE,
  academic_beat_long INT
);

CREATE TABLE t_inf_oee_p_weekly_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_year_week INT,
  academic_beat_long INT
);

CREATE TABLE t_inf_oee_p_monthly_report (
  key_hash CHAR(32) NOT NULL PRIMARY KEY,
  factory_id BIGINT,
  workshop_id BIGINT,
  production_line_id BIGINT,
  device_group_id BIGINT,
  device_id BIGINT,
  tenant_id BIGINT,
  work_center_id BIGINT,
  program_name VARCHAR(255),
  t_year_month INT,
  academic_beat_long INT
);
