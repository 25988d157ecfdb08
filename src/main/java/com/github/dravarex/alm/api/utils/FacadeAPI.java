/*
 * Reports a finished test: when the class's AlmOptions enable it, it logs in, finds the matching
 * test instance, creates a run, attaches report files, sets the run status and logs out. Per-test
 * data comes from the first declared method annotated with AlmRunOptions, or otherwise from
 * RunWithAlmTest's static fields, so those fields must be set before createRunAndAttachment is
 * called.
 */
package com.github.dravarex.alm.api.utils;

import com.github.dravarex.alm.api.AlmRunOptions;
import com.github.dravarex.alm.api.Client;
import com.github.dravarex.alm.api.EnumRunStatus;
import com.github.dravarex.alm.api.RunWithAlmTest;
import com.github.dravarex.alm.api.model.Release;
import com.github.dravarex.alm.api.model.ReleaseCycle;
import com.github.dravarex.alm.api.model.Run;
import com.github.dravarex.alm.api.model.Test;
import com.github.dravarex.alm.api.model.TestInstance;
import com.github.dravarex.alm.api.model.TestInstances;
import com.github.dravarex.alm.api.model.TestSet;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacadeAPI {

private static final Logger Log = LoggerFactory.getLogger(FacadeAPI.class);
	
	public static void createRunAndAttachment(Class<?> clazz) throws Exception {

		Client.setTestClass(clazz);
		if (Client.get().getOptions() != null && Client.get().getOptions().ativa()) {
			// Proceeds only if somentePassed is false or the recorded status is STATUS_PASSED. For
			// example, somentePassed true with STATUS_FAILED, or with a null status, uploads
			// nothing.
			if (!Client.get().getOptions().somentePassed()
					|| Client.get().getOptions().somentePassed()
							&& RunWithAlmTest.getRunStatus() == EnumRunStatus.STATUS_PASSED) {
				// Login sits outside the try block, so a login failure propagates to the caller
				// and no logout is attempted.
				Client.get().login();
				try {
					TestInstance testInstance = identifyTestInstance(clazz);
					Test teste = Client.get().loadTest(testInstance);
					// RunWithAlmTest's status takes precedence over the annotation's status; with neither,
					// the annotation's default (No Run) is used.
					EnumRunStatus status = RunWithAlmTest.getRunStatus() != null ? RunWithAlmTest.getRunStatus()
							: getAlmRunOptions(clazz) != null ? getAlmRunOptions(clazz).runStatus()
									: EnumRunStatus.STATUS_NO_RUN;
					Run run = Client.get().createRun(testInstance, teste);

					// Unlike the status, the annotation wins here: when any method carries
					// AlmRunOptions, its reportDir is used even if it is empty.
					String reportPath = getAlmRunOptions(clazz) != null ? getAlmRunOptions(clazz).reportDir()
							: RunWithAlmTest.getReportDir();
					Client.get().createRunAttachment(run, reportPath);

					// The custom attachment is sent only when the class-level gravacao flag is
					// set, and its path is chosen annotation-first.
					if (Client.get().getOptions().gravacao()) {
						String customReportPath = getAlmRunOptions(clazz) != null
								? getAlmRunOptions(clazz).customReportDir()
								: RunWithAlmTest.getCustomReportDir();
						Client.get().createRunAttachmentCustom(run, customReportPath);
					}
					// The status is applied to a copy of the run reloaded by id after the
					// attachments, not to the object that createRun returned.
					run = Client.get().loadRun(run.id());
					run.status(status.getValor());
					Client.get().updateRun(run);

				} catch (Exception e) {
					// Any failure after login is printed and not rethrown, so callers see no
					// exception.
					e.printStackTrace();
				} finally {
					// Runs even if a step above failed, so every successful login is followed by a
					// logout.
					Client.get().logout();
				}
			}
		}
	}

	/**
	 * Picks the lookup path from the class-level cycleId and the name source from the method
	 * annotation. For example, cycleId "1001" with no annotated method searches cycle 1001 using
	 * RunWithAlmTest's names.
	 */
	private static TestInstance identifyTestInstance(Class<?> clazz) throws Exception {

		AlmRunOptions options = getAlmRunOptions(clazz);

		TestInstance returnTestInstance = null;

		boolean notIdCycle = Client.get().getOptions().cycleId().equals("");

		if (notIdCycle) {
			if (options == null) {
				Log.info("identifyTestInstanceByReleasesName - RunWithAlmTest");
				returnTestInstance = identifyTestInstanceByReleasesName(Client.get().getOptions().releaseName(),
						Client.get().getOptions().cycleName(), RunWithAlmTest.getTestSetName(),
						RunWithAlmTest.getTestInstanceName());
			} else {
				Log.info("identifyTestInstanceByReleasesName - AlmRunOptions");
				returnTestInstance = identifyTestInstanceByReleasesName(Client.get().getOptions().releaseName(),
						Client.get().getOptions().cycleName(), options.testSetName(), options.testInstanceName());
			}
		} else {
			if (options == null) {
				Log.info("identifyTestInstanceByIdCycle - RunWithAlmTest");
				returnTestInstance = identifyTestInstanceByIdCycle(Client.get().getOptions().cycleId(),
						RunWithAlmTest.getTestSetName(), RunWithAlmTest.getTestInstanceName());
			} else {
				Log.info("identifyTestInstanceByIdCycle - AlmRunOptions");
				returnTestInstance = identifyTestInstanceByIdCycle(Client.get().getOptions().cycleId(),
						options.testSetName(), options.testInstanceName());
			}

		}
		return returnTestInstance;
	}

	/**
	 * Goes from the cycle id to the cycle, then to the test set by name, then to that set's
	 * instances. It returns the first matching instance, or null if none matches.
	 */
	private static TestInstance identifyTestInstanceByIdCycle(String cycleId, String testSetName,
			String testInstanceName) throws Exception {
		TestInstance returnTestInstance = null;

		ReleaseCycle releaseCycle = Client.get().loadReleaseCycle(cycleId);
		TestSet testSet = Client.get().loadTestSet(testSetName, releaseCycle.id());
		TestInstances testInstances = Client.get().loadTestInstances(testSet);

		for (TestInstance testI : testInstances.entities()) {
			// Compares trimmed names as a case-insensitive substring, so "login" picks "Login
			// Valid", and the first match in list order wins.
			if (testI.name().toLowerCase().trim().contains(testInstanceName.toLowerCase().trim())) {
				returnTestInstance = testI;
				break;
			}
		}

		return returnTestInstance;
	}

	/**
	 * Reaches the cycle through the release found by name, then matches exactly as the cycle-id
	 * search does.
	 */
	private static TestInstance identifyTestInstanceByReleasesName(String releaseName, String cycleName,
			String testSetName, String testInstanceName) throws Exception {
		TestInstance returnTestInstance = null;

		Release release = Client.get().loadRelease(releaseName);
		ReleaseCycle releaseCycle = Client.get().loadReleaseCycle(cycleName, release.id());
		TestSet testSet = Client.get().loadTestSet(testSetName, releaseCycle.id());
		TestInstances testInstances = Client.get().loadTestInstances(testSet);

		for (TestInstance testI : testInstances.entities()) {
			if (testI.name().toLowerCase().trim().contains(testInstanceName.toLowerCase().trim())) {
				returnTestInstance = testI;
				break;
			}
		}

		return returnTestInstance;
	}

	/**
	 * Looks only at the class's own declared methods, not inherited ones, and returns null if none
	 * is annotated. getDeclaredMethods has no fixed order, so with several annotated methods the
	 * choice among them is not fixed.
	 */
	private static AlmRunOptions getAlmRunOptions(Class<?> clazz) {
		for (Method m : clazz.getDeclaredMethods()) {
			if (m.isAnnotationPresent(AlmRunOptions.class)) {
				return m.getAnnotation(AlmRunOptions.class);
			}
		}
		return null;
	}

}
