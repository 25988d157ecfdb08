/*
 * Holds per-test ALM data in static fields, so all callers share one set of values that persists
 * until it is overwritten. FacadeAPI reads runStatus ahead of any annotation. It reads the test
 * set name, instance name and report paths only when the test class has no method annotated with
 * AlmRunOptions.
 */
package com.github.dravarex.alm.api;

/**
 * 
 * <br>
 * <b>Realiza o builder dos dados necessários em testes que envolvem o ALM</b>
 */
public class RunWithAlmTest {

	private static String runId;
	private static String testPlanId;
	private static String testSetId;
	/**
	 * testSetName and testInstanceName drive the test instance lookup, and the instance name is
	 * matched as a case-insensitive substring.
	 */
	private static String testSetName;
	private static String testInstanceName;
	private static String customReportDir;
	private static String reportDir;
	/**
	 * Stays null until set. FacadeAPI then falls back to the annotation's status or STATUS_NO_RUN,
	 * and with somentePassed true it uploads nothing.
	 */
	private static EnumRunStatus runStatus;
	
	public static String getRunId() {
		return runId;
	}

	public static void setRunId(String runId) {
		RunWithAlmTest.runId = runId;
	}

	public static String getTestSetId() {
		return testSetId;
	}

	public static void setTestSetId(String testSetId) {
		RunWithAlmTest.testSetId = testSetId;
	}

	public static String getTestPlanId() {
		return testPlanId;
	}

	public static void setTestPlanId(String testPlanId) {
		RunWithAlmTest.testPlanId = testPlanId;
	}

	public static String getTestSetName() {
		return testSetName;
	}

	public static void setTestSetName(String testSetName) {
		RunWithAlmTest.testSetName = testSetName;
	}

	public static String getTestInstanceName() {
		return testInstanceName;
	}

	public static void setTestInstanceName(String testInstanceName) {
		RunWithAlmTest.testInstanceName = testInstanceName;
	}

	public static EnumRunStatus getRunStatus() {
		return runStatus;
	}

	public static void setRunStatus(EnumRunStatus runStatus) {
		RunWithAlmTest.runStatus = runStatus;
	}

	public static String getCustomReportDir() {
		return customReportDir;
	}

	public static void setCustomReportDir(String customReportDir) {
		RunWithAlmTest.customReportDir = customReportDir;
	}

	public static String getReportDir() {
		return reportDir;
	}

	public static void setReportDir(String reportDir) {
		RunWithAlmTest.reportDir = reportDir;
	}

}
