/*
 * Runs FacadeAPI.createRunAndAttachment end to end against an AlmStub that each test starts,
 * seeded with entities, on the url of the stub's settings file, then inspects the stub's public
 * maps and counters. The nested classes carry the AlmOptions and AlmRunOptions variants under
 * test, while RunWithAlmTest's static setters supply run values for classes without AlmRunOptions.
 * Because those setters keep state across tests, the After method clears it and stops the server
 * so the next test can bind the same port.
 */
package com.github.dravarex.alm.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alm.AlmStub;
import com.github.dravarex.alm.api.AlmOptions;
import com.github.dravarex.alm.api.AlmRunOptions;
import com.github.dravarex.alm.api.EnumRunStatus;
import com.github.dravarex.alm.api.RunWithAlmTest;
import com.github.dravarex.alm.api.Util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class FacadeAPITest {

	private static final String SETTINGS = "stubs/alm/alm.properties";
	/**
	 * Sent as a folder this becomes the attachment relatorio.zip; with /index.html appended it is
	 * a single file named index.html.
	 */
	private static final String REPORT = "src/test/resources/relatorio";

	private AlmStub stub;

	@AlmOptions(properties = SETTINGS, ativa = true, somentePassed = false, releaseName = "Release 1", cycleName = "Ciclo 2")
	static class PorNomes {
		/**
		 * The padded upper-case instance name must still resolve, as the test expects instance
		 * 4003 and a Failed run.
		 */
		@AlmRunOptions(testSetName = "Regressao", testInstanceName = " LOGIN ", reportDir = REPORT, runStatus = EnumRunStatus.STATUS_FAILED)
		void teste() {
		}
	}

	@AlmOptions(properties = SETTINGS, ativa = true, cycleId = "2001")
	static class PorCiclo {
	}

	@AlmOptions(properties = SETTINGS, ativa = true, somentePassed = false, cycleId = "2001")
	static class SemStatus {
	}

	@AlmOptions(properties = SETTINGS, ativa = true, gravacao = true, somentePassed = false, releaseName = "Release 1", cycleName = "Ciclo 2")
	static class ComGravacao {
		@AlmRunOptions(testSetName = "Regressao", testInstanceName = "login", reportDir = REPORT, customReportDir = REPORT
				+ "/index.html")
		void teste() {
		}
	}

	@AlmOptions(properties = SETTINGS, somentePassed = false, releaseName = "Release 1", cycleName = "Ciclo 2")
	static class Inativa {
	}

	@AlmOptions(properties = "src/test/resources/senha-errada.properties", ativa = true, cycleId = "2001")
	static class SenhaErrada {
	}

	@Before
	public void startStub() throws Exception {
		stub = new AlmStub(Paths.get(SETTINGS), Paths.get("stubs/alm/seed.xml"));
	}

	@After
	public void stopStub() throws Exception {
		stub.stop();
		// Nulls every declared field by reflection, which holds only while all are static,
		// non-final reference fields; a primitive or instance field would make set throw.
		for (Field field : RunWithAlmTest.class.getDeclaredFields()) {
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	@Test
	public void recordsRunFromAnnotationsByReleaseAndCycleNames() throws Exception {
		FacadeAPI.createRunAndAttachment(PorNomes.class);

		Map<String, String> run = onlyRun();
		assertEquals("4003", run.get("testcycl-id"));
		assertEquals("5001", run.get("test-id"));
		assertEquals("3002", run.get("cycle-id"));
		assertEquals("hp.qc.run.MANUAL", run.get("subtype-id"));
		assertEquals("Failed", run.get("status"));
		assertEquals("robo", run.get("owner"));
		assertEquals(List.of("relatorio.zip"), attachments(run));
		// An empty session set shows the facade logged out after recording the run.
		assertTrue(stub.sessions.isEmpty());
	}

	@Test
	public void recordsRunFromRunWithAlmTestByCycleIdOnFirstMatchingInstance() throws Exception {
		// PorCiclo has no AlmRunOptions, so these static values name the test set, instance,
		// report and status.
		RunWithAlmTest.setTestSetName("Regressao");
		RunWithAlmTest.setTestInstanceName("login");
		RunWithAlmTest.setReportDir(REPORT + "/index.html");
		RunWithAlmTest.setRunStatus(EnumRunStatus.STATUS_PASSED);
		FacadeAPI.createRunAndAttachment(PorCiclo.class);

		Map<String, String> run = onlyRun();
		assertEquals("4001", run.get("testcycl-id"));
		// The matching test has the LeanFT subtype, so this run type differs from the manual one
		// in the first test.
		assertEquals("custom.run.LEANFT-TEST", run.get("subtype-id"));
		assertEquals("Passed", run.get("status"));
		assertEquals(List.of("index.html"), attachments(run));
	}

	@Test
	public void runWithoutAnyStatusGetsNoRun() throws Exception {
		RunWithAlmTest.setTestSetName("Regressao");
		RunWithAlmTest.setTestInstanceName("login");
		FacadeAPI.createRunAndAttachment(SemStatus.class);

		// With somentePassed off and no status set anywhere, a run is still created, with the
		// status No Run.
		assertEquals("No Run", onlyRun().get("status"));
	}

	@Test
	public void gravacaoAttachesCustomReportToo() throws Exception {
		FacadeAPI.createRunAndAttachment(ComGravacao.class);

		// gravacao adds the customReportDir file after the reportDir zip, in that order.
		assertEquals(List.of("relatorio.zip", "index.html"), attachments(onlyRun()));
	}

	@Test
	public void sendsNothingWhenInactiveOrNotPassed() throws Exception {
		// The test class has no AlmOptions, Inativa leaves ativa at its default, and PorCiclo
		// keeps somentePassed at its default with a Failed status; requests counts every HTTP
		// call, so zero proves none even logged in.
		FacadeAPI.createRunAndAttachment(FacadeAPITest.class);
		FacadeAPI.createRunAndAttachment(Inativa.class);
		RunWithAlmTest.setRunStatus(EnumRunStatus.STATUS_FAILED);
		FacadeAPI.createRunAndAttachment(PorCiclo.class);

		assertEquals(0, stub.requests);
	}

	@Test
	public void readsSettingsAndRefusedLoginThrows() throws Exception {
		assertEquals("http://localhost:8181/qcbin", Util.readAlmProperties(PorCiclo.class).getProperty("url"));
		RunWithAlmTest.setRunStatus(EnumRunStatus.STATUS_PASSED);
		try {
			// The stub answers the wrong password with 401, so send's IOException must escape the
			// facade, leaving no run and no open session.
			FacadeAPI.createRunAndAttachment(SenhaErrada.class);
			throw new AssertionError("login accepted a wrong password");
		} catch (IOException expected) {
			assertTrue(runs().isEmpty());
			assertTrue(stub.sessions.isEmpty());
		}
	}

	@Test
	public void missingTestSetOrInstanceCreatesNoRunAndLogsOut() throws Exception {
		RunWithAlmTest.setRunStatus(EnumRunStatus.STATUS_PASSED);
		RunWithAlmTest.setTestSetName("Inexistente");
		RunWithAlmTest.setTestInstanceName("login");
		// Neither missing name may throw out of the facade: lookups ran, yet no run exists and
		// each call logged out.
		FacadeAPI.createRunAndAttachment(PorCiclo.class);
		RunWithAlmTest.setTestSetName("Regressao");
		RunWithAlmTest.setTestInstanceName("Inexistente");
		FacadeAPI.createRunAndAttachment(PorCiclo.class);

		assertTrue(stub.requests > 0);
		assertTrue(runs().isEmpty());
		assertTrue(stub.sessions.isEmpty());
	}

	private Collection<Map<String, String>> runs() {
		// getOrDefault covers a stub in which no runs collection exists.
		return stub.collections.getOrDefault("runs", Map.of()).values();
	}

	private Map<String, String> onlyRun() {
		assertEquals(1, runs().size());
		return runs().iterator().next();
	}

	private List<String> attachments(Map<String, String> run) {
		// The run's attachment names in the order they were posted, kept by the stub under
		// runs/<id>.
		return stub.attachments.getOrDefault("runs/" + run.get("id"), List.of()).stream().map(file -> file.get("name"))
				.collect(Collectors.toList());
	}
}
