/*
 * Talks to an ALM server's REST API in XML. After login it finds a release, release cycle, test
 * set, test instances and test by name or id, then creates and updates a Run and uploads
 * attachments to it. The single instance holds shared state: setTestClass must come first, and
 * login must precede every other call because it builds the HttpClient, project URL and owner name
 * they use. Reads go through read, run writes through write, and both end in send, which turns any
 * status of 400 or more into an IOException.
 */
package com.github.dravarex.alm.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.github.dravarex.alm.api.model.Release;
import com.github.dravarex.alm.api.model.ReleaseCycle;
import com.github.dravarex.alm.api.model.ReleaseCycles;
import com.github.dravarex.alm.api.model.Releases;
import com.github.dravarex.alm.api.model.Run;
import com.github.dravarex.alm.api.model.Test;
import com.github.dravarex.alm.api.model.TestInstance;
import com.github.dravarex.alm.api.model.TestInstances;
import com.github.dravarex.alm.api.model.TestSet;
import com.github.dravarex.alm.api.model.TestSets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.bind.JAXBContext;

/**
 * Cliente REST do ALM, um por JVM, ligado à classe de teste que FacadeAPI recebe.
 */
public class Client {

	/**
	 * Created eagerly with every field null, so getOptions throws NullPointerException until
	 * setTestClass has run, and any request does until login has run.
	 */
	private static final Client INSTANCE = new Client();

	private Class<?> testClass;
	private HttpClient http;
	private String url;
	private String projectUrl;
	private String username;

	public static Client get() {
		return INSTANCE;
	}

	public static void setTestClass(Class<?> testClass) {
		INSTANCE.testClass = testClass;
	}

	public AlmOptions getOptions() {
		return testClass.getAnnotation(AlmOptions.class);
	}

	public void login() throws Exception {
		Properties properties = Util.readAlmProperties(testClass);
		url = properties.getProperty("url");
		projectUrl = url + "/rest/domains/" + properties.getProperty("domain") + "/projects/"
				+ properties.getProperty("project") + "/";
		username = properties.getProperty("username");
		// A new CookieManager per login keeps the cookies the server sets in reply to the next two
		// calls, so every later request carries the session; a second login starts from empty
		// cookies.
		http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
		send("POST", url + "/authentication-point/alm-authenticate", ("<alm-authentication><user>" + username
				+ "</user><password>" + properties.getProperty("password") + "</password></alm-authentication>")
						.getBytes(UTF_8), "Content-Type", "application/xml");
		send("POST", url + "/rest/site-session", null);
	}

	public void logout() throws Exception {
		send("GET", url + "/authentication-point/logout", null);
	}

	public Release loadRelease(String releaseName) throws Exception {
		return first(read(Releases.class, "releases" + query("name['" + releaseName + "']")).entities(),
				"release " + releaseName);
	}

	public ReleaseCycle loadReleaseCycle(String cycleId) throws Exception {
		return read(ReleaseCycle.class, "release-cycles/" + cycleId);
	}

	public ReleaseCycle loadReleaseCycle(String cycleName, String releaseId) throws Exception {
		// Names are quoted in the filter and ids are not, e.g. cycle "Ciclo 2" under release 7
		// gives {name['Ciclo 2'];parent-id[7]} before encoding.
		return first(read(ReleaseCycles.class,
				"release-cycles" + query("name['" + cycleName + "'];parent-id[" + releaseId + "]")).entities(),
				"release cycle " + cycleName);
	}

	public TestSet loadTestSet(String testSetName, String releaseCycleId) throws Exception {
		return first(read(TestSets.class,
				"test-sets" + query("name['" + testSetName + "'];assign-rcyc[" + releaseCycleId + "]")).entities(),
				"test set " + testSetName);
	}

	public TestInstances loadTestInstances(TestSet testSet) throws Exception {
		return read(TestInstances.class, "test-instances" + query("cycle-id[" + testSet.id() + "]"));
	}

	public Test loadTest(TestInstance testInstance) throws Exception {
		return read(Test.class, "tests/" + testInstance.field("test-id"));
	}

	public Run loadRun(String id) throws Exception {
		return read(Run.class, "runs/" + id);
	}

	public Run createRun(TestInstance testInstance, Test test) throws Exception {
		Run run = new Run();
		// The name is stamped to the second, so two runs created within the same second get the
		// same name.
		run.field("name", "Run_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()));
		run.field("test-id", test.id());
		run.field("testcycl-id", testInstance.id());
		run.field("cycle-id", testInstance.field("cycle-id"));
		run.field("owner", username);
		run.status(EnumRunStatus.STATUS_NOT_COMPLETED.getValor());
		// Only a test whose subtype-id equals "LEANFT-TEST" gets the LeanFT run type; any other
		// value, null included, gives the manual one.
		EnumRunStatus type = "LEANFT-TEST".equals(test.field("subtype-id")) ? EnumRunStatus.TEST_TYPE_LEANFT
				: EnumRunStatus.TEST_TYPE_MANUAL;
		run.field("subtype-id", type.getValor());
		// Returns the run parsed from the server's reply, not the one sent, so it carries the id
		// that updateRun and attach put in their paths.
		return write("POST", "runs", run);
	}

	public void updateRun(Run run) throws Exception {
		write("PUT", "runs/" + run.id(), run);
	}

	public void createRunAttachment(Run run, String path) throws Exception {
		attach(run, path);
	}

	public void createRunAttachmentCustom(Run run, String path) throws Exception {
		attach(run, path);
	}

	/**
	 * Envia o arquivo como anexo da run; uma pasta vai como um zip do seu conteúdo.
	 */
	private void attach(Run run, String path) throws Exception {
		// Both public attachment methods end here; a null or empty path sends nothing.
		if (path == null || path.isEmpty()) {
			return;
		}
		Path file = Paths.get(path);
		String name = file.getFileName().toString();
		byte[] bytes;
		// A folder named relatorio goes as relatorio.zip; a file keeps its own name, which reaches
		// the server in the Slug header.
		if (Files.isDirectory(file)) {
			name += ".zip";
			bytes = zip(file);
		} else {
			bytes = Files.readAllBytes(file);
		}
		send("POST", projectUrl + "runs/" + run.id() + "/attachments", bytes, "Content-Type",
				"application/octet-stream", "Slug", name);
	}

	/**
	 * Packs every regular file under the folder at any depth, named relative to it with '/'
	 * separators, e.g. relatorio\css\a.css becomes css/a.css; empty subfolders get no entry. The
	 * try block closes the zip stream before toByteArray because closing writes the archive's
	 * central directory, without which the bytes are no readable zip.
	 */
	private static byte[] zip(Path folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
			for (Iterator<Path> i = files.filter(Files::isRegularFile).iterator(); i.hasNext();) {
				Path file = i.next();
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/**
	 * Wraps the filter in braces, URL-encodes it and turns the encoder's '+' for spaces into %20,
	 * e.g. name['Release 1'] becomes ?query=%7Bname%5B%27Release%201%27%5D%7D.
	 */
	private static String query(String filter) {
		return "?query=" + URLEncoder.encode("{" + filter + "}", UTF_8).replace("+", "%20");
	}

	/**
	 * An empty list throws IllegalStateException naming what was sought; with several matches the
	 * first in the server's order wins.
	 */
	private static <T> T first(List<T> entities, String what) {
		if (entities.isEmpty()) {
			throw new IllegalStateException("ALM: " + what + " not found");
		}
		return entities.get(0);
	}

	/**
	 * A JAXBContext for just the target class is built on each call; as every entity class uses
	 * the root name Entity, that context alone decides which class the XML becomes.
	 */
	private <T> T read(Class<T> type, String path) throws Exception {
		String xml = send("GET", projectUrl + path, null);
		return type.cast(JAXBContext.newInstance(type).createUnmarshaller().unmarshal(new StringReader(xml)));
	}

	private Run write(String method, String path, Run run) throws Exception {
		JAXBContext context = JAXBContext.newInstance(Run.class);
		StringWriter xml = new StringWriter();
		context.createMarshaller().marshal(run, xml);
		String answer = send(method, projectUrl + path, xml.toString().getBytes(UTF_8), "Content-Type",
				"application/xml");
		return (Run) context.createUnmarshaller().unmarshal(new StringReader(answer));
	}

	/**
	 * Always asks for XML; extra headers come as name, value pairs, so their count must be even.
	 */
	private String send(String method, String uri, byte[] body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(uri)).header("Accept", "application/xml")
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofByteArray(body));
		if (headers.length > 0) {
			request.headers(headers);
		}
		HttpResponse<String> response = http.send(request.build(), BodyHandlers.ofString());
		// The error body is discarded; only method, URI and status reach the exception.
		if (response.statusCode() >= 400) {
			throw new IOException("ALM " + method + " " + uri + ": HTTP " + response.statusCode());
		}
		return response.body();
	}
}
