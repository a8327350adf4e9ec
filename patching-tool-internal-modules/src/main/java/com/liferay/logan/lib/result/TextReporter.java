/*
 * Renders a LoganReport as text with a FreeMarker template loaded from the classpath. The
 * constructor stores the report and sets up the shared template configuration. getResult then
 * fills the template with the file reports and the unhealthy flag and returns the rendered output.
 */
package com.liferay.logan.lib.result;

import com.liferay.logan.exceptions.LoganException;
import com.liferay.logan.lib.FileReport;
import com.liferay.logan.lib.LoganReport;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextReporter {

	public TextReporter(LoganReport analysisReport) throws LoganException {
		// A null report is replaced by a newly constructed LoganReport, so getResult has an object
		// to query.
		if (analysisReport == null) {
			analysisReport = new LoganReport();
		}

		_loganReport = analysisReport;

		// The configuration is static, so it is built by the first instance only and reused by
		// later ones. Template errors are logged and the failing part is skipped instead of
		// stopping the render.
		if (_cfg == null) {
			_cfg = new Configuration(Configuration.VERSION_2_3_28);

			_cfg.setClassLoaderForTemplateLoading(
				getClass().getClassLoader(), "/templates");
			_cfg.setDefaultEncoding("UTF-8");
			_cfg.setTemplateExceptionHandler(
				TemplateExceptionHandler.IGNORE_HANDLER);
			_cfg.setLogTemplateExceptions(true);
			_cfg.setWrapUncheckedExceptions(true);
		}
	}

	public String getResult() throws LoganException {
		List<FileReport> fileReports = _loganReport.getFileReports();

		// With no file reports, the template is never loaded.
		if (fileReports.size() == 0) {
			return "Nothing to report";
		}

		try {
			Template template = _cfg.getTemplate(_TEXT_TEMPLATE);

			Map<String, Object> templateModel = new HashMap<>();

			templateModel.put("reports", fileReports);

			templateModel.put("unhealthy", _loganReport.isUnhealthy());

			StringWriter stringWriter = new StringWriter();

			template.process(templateModel, stringWriter);

			return stringWriter.toString();
		}
		catch (IOException | TemplateException e) {
			throw new LoganException(e);
		}
	}

	private static final String _TEXT_TEMPLATE = "text-report.ftl";

	private static Configuration _cfg;

	private LoganReport _loganReport;

}
