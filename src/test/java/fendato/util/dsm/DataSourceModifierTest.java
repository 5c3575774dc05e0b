package fendato.util.dsm;

import fendato.report.ReportEnv;
import fendato.uql.jdbc.JDBCDataSource;
import fendato.uql.service.DataSourceRegistry;
import fendato.uql.service.QueryRegistry;
import fendato.uql.soap.SoapDataSource;
import fendato.uql.text.TextDataSource;
import fendato.uql.xml.XMLDataSource;

import java.io.File;
import java.nio.file.Files;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The DataSourceModifier job: the targets of the example build file
 * (examples/dsm/build.xml) run by Ant on a copy of its registry.
 */
public class DataSourceModifierTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		work = tmp.getRoot();
		// The registry the tests check is the copy in the work folder; the one in examples/dsm is
		// the reference original() reads.
		registry = new File(work, "datasource.xml");
		// updating a data source saves the query registry too
		ReportEnv.setProperty("query.registry.file",
			new File(work, "query.xml").getPath());
	}

	@After
	public void tearDown() {
		// Reset so later tests do not use files of this temporary folder.
		ReportEnv.setProperty("query.registry.file", null);
		ReportEnv.setProperty("datasource.registry.file", null);
		DataSourceRegistry.clear();
		QueryRegistry.clear();
	}

	@Test
	public void modifyJDBCXMLTextAndSoapSources() throws Exception {
		run("modify");

		// Cleared so the registry is read again after the build, not kept from before it.
		DataSourceRegistry.clear();
		DataSourceRegistry reg = DataSourceRegistry.getRegistry();
		JDBCDataSource shop = (JDBCDataSource) reg.getDataSource("shop");

		assertEquals("jdbc:h2:mem:shop2024", shop.getURL());
		assertEquals("report", shop.getUser());
		assertEquals("secret", shop.getPassword());
		// attributes the element leaves out are kept
		assertEquals("org.h2.Driver", shop.getDriver());
		assertTrue(shop.isRequireLogin());
		assertEquals("products-2024.xml",
			((XMLDataSource) reg.getDataSource("products")).getURL());
		assertEquals("sales-2024.csv",
			((TextDataSource) reg.getDataSource("sales")).getURL());
		assertEquals("http://127.0.0.1:8090/shop",
			((SoapDataSource) reg.getDataSource("orders")).getURL());
	}

	@Test
	public void restoreAfterTheBuild() throws Exception {
		StringBuffer log = run("restore");

		// the later task of the build saw the change, the file is the original again
		assertTrue(log.toString(), log.indexOf("url=\"products-2024.xml\"") >= 0);
		assertEquals(original(), text(registry));

		// the task's own backup, datasource.MILLIS, is gone
		String[] names = work.list();

		for(int i = 0; i < names.length; i++) {
			// Backups are named datasource. and digits; none may be left over.
			assertFalse(names[i], names[i].matches("datasource\\.[0-9]+"));
		}
	}

	@Test
	public void restoreAfterTwoTasksOfTheBuild() throws Exception {
		File build = tmp.newFile("build.xml");

		// The sleep keeps the two tasks' backups, named by the time in milliseconds, from getting
		// the same name.
		Files.write(build.toPath(), ("<project><taskdef name=\"dsm\" " +
			"classname=\"fendato.util.dsm.DataSourceModifier\"/><target name=\"twice\">" +
			"<copy file=\"datasource.xml\" todir=\"${work}\"/>" +
			"<dsm dsfile=\"${work}/datasource.xml\" restore=\"true\">" +
			"<ds_xml name=\"products\" url=\"products-2024.xml\"/></dsm>" +
			"<sleep milliseconds=\"10\"/>" +
			"<dsm dsfile=\"${work}/datasource.xml\" restore=\"true\">" +
			"<ds_text name=\"sales\" url=\"sales-2024.csv\"/></dsm>" +
			"</target></project>").getBytes("UTF-8"));
		run(build, "twice");

		// the first task's backup is the original, and is put back last
		assertEquals(original(), text(registry));
	}

	@Test
	public void unknownDataSourceFailsTheBuild() throws Exception {
		try {
			run("wrong");
			fail("the build with an unknown data source succeeded");
		}
		catch(BuildException ex) {
			assertEquals("ds_jdbc named warehouse not found!", ex.getMessage());
		}

		// A failed build still leaves the registry as the original.
		assertEquals(original(), text(registry));
	}

	/**
	 * Run a target of the example build file the way Ant's Main does, with
	 * the copy of the registry in the work folder.
	 * @return the messages the tasks logged.
	 */
	private StringBuffer run(String target) {
		return run(new File("examples/dsm/build.xml"), target);
	}

	/**
	 * Run a target of a build file, as run(target) does.
	 */
	private StringBuffer run(File build, String target) {
		final StringBuffer log = new StringBuffer();
		Project project = new Project();
		Throwable error = null;

		// The build file refers to the work folder as ${work}.
		project.setUserProperty("work", work.getPath());
		// the build file's folder, not the basedir that surefire sets
		project.setUserProperty("basedir",
			new File("examples/dsm").getAbsolutePath());
		project.addBuildListener(new BuildListener() {
			public void buildStarted(BuildEvent event) {}
			public void buildFinished(BuildEvent event) {}
			public void targetStarted(BuildEvent event) {}
			public void targetFinished(BuildEvent event) {}
			public void taskStarted(BuildEvent event) {}
			public void taskFinished(BuildEvent event) {}
			// Every message is kept, whatever its priority, so run() can return what the tasks
			// logged.
			public void messageLogged(BuildEvent event) {
				log.append(event.getMessage()).append('\n');
			}
		});
		// init, configureProject, then the build events, in the order Ant's Main uses; the tests
		// expect the registry put back only once the build has finished.
		project.init();
		ProjectHelper.configureProject(project, build);
		project.fireBuildStarted();

		try {
			project.executeTarget(target);
		}
		catch(BuildException ex) {
			// Passed to fireBuildFinished so listeners see a failed build, then rethrown for the
			// test.
			error = ex;
			throw ex;
		}
		finally {
			project.fireBuildFinished(error);
		}

		return log;
	}

	private static String original() throws Exception {
		return text(new File("examples/dsm/datasource.xml"));
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private File work;
	private File registry;
}
