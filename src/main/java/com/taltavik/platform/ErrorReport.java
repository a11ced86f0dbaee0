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
	 * Reports match only with the same tag, message (both may be null) and stack trace.
	 */
	public boolean isEqual(ErrorReport errorReport)
	{
		String message = exception.getMessage();
		return tag.equals(errorReport.tag) && (message == null ? errorReport.exception.getMessage() == null : message.equals(errorReport.exception.getMessage())) && Arrays.equals(exception.getStackTrace(), errorReport.exception.getStackTrace());
	}
}
