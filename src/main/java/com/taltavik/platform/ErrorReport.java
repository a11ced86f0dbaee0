package com.taltavik.platform;

import java.util.Arrays;

class ErrorReport
{
	public String tag;
	public Exception exception;
	
	public ErrorReport(String tag, Exception exception)
	{
		this.tag = tag;
		this.exception = exception;
	}
	
	/**
	 * Reports match only with the same tag, message and stack trace. A null message on this report
	 * throws.
	 */
	public boolean isEqual(ErrorReport errorReport)
	{
		return tag.equals(errorReport.tag) && exception.getMessage().equals(errorReport.exception.getMessage()) && Arrays.equals(exception.getStackTrace(), errorReport.exception.getStackTrace());
	}
}
