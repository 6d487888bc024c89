package com.ixvotec.util.report.config;

import com.ixvotec.util.report.cloud.CloudVersionReport;

/** The cloud config version report under this package's name: CloudVersionReport. */
public class ConfigReporter extends CloudVersionReport {
}
