package fendato.util.dsm;

import fendato.report.ReportEnv;
import fendato.uql.service.XEngine;
import fendato.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * DataSourceModifier is the datasource modification entry for Ant.
 * This task allows modification on an existing datasource and the 
 * updating changes to source file. It is important that a backup 
 * of the original datasource file should be made.<br> 
 * <pre>
 * &lt;target name="datasource_modifier"&gt;
 *     &lt;taskdef name="dsm" classname="fendato.util.dsm.DataSourceModifier"/&gt;
 *     &lt;dsm restore="true"&gt;
 *         &lt;ds_jdbc name="My Database" url="jdbc:datadirect:sqlserver://10.1.10.14:1433;DatabaseName=acme" driver="com.inet.sqlserver.SQLServerDriver" /&gt;
 *     &lt;/dsm&gt;
 * &lt;/target&gt;
 * </pre>
 * @see <a href="EJBDataSourceElement.html"><code>EJBDataSourceElement</code></a>
 * @see <a href="CorbaDataSourceElement.html"><code>CorbaDataSourceElement</code></a>
 */
public class DataSourceModifier extends Task {
	/**
	 * Execute the task to modify the datasource.
	 * @throws BuildException if the datasource could not be modified.
	 */
	public void execute() throws BuildException {
		// initEnv must run first: it resolves the datasource file, makes the backup when restore
		// is set, and points the registry at the file before XEngine is created.
		initEnv();

		try {
			XEngine xengine = new XEngine();

			// Elements are applied in the order they appear in the build file; a failure stops the
			// loop, leaving earlier changes already written and later ones not applied.
			for(int i = 0; i < dss.size(); i++) {
				((DataSourceElement) dss.get(i)).modify(xengine);
			}
		}
		catch(Exception ex) {
			// BuildExceptions from the elements already carry a readable message, so they are
			// rethrown as they are; other exceptions are printed and wrapped.
			if(ex instanceof BuildException) {
				throw (BuildException) ex;
			}

			ex.printStackTrace();
			throw new BuildException(ex.toString());
		}
	}

	/**
	 * Set the attribute to indicate whether the existing datasource 
	 * file is needed to be restored. If it is set to be true, a 
	 * backup file will be created, and the backup file will be 
	 * restored after the execution of this task is finished.
	 * @param restore whether to restore the backup file.
	 */
	public void setRestore(boolean restore) {
		this.restore = restore;
	}

	/**
	 * Get whether the backup file will be restored.
	 * @return whether the backup file will be restored.
	 */
	public boolean isRestore() {
		return restore;
	}

	/**
	 * Set the datasource file.
	 * @param dsfile the datasource file.
	 */
	public void setDsfile(String dsfile) {
		this.dsfile = dsfile;
	}

	/**
	 * Get the datasource file.
	 * @return the datasource file.
	 */
	public String getDsfile() {
		return dsfile;
	}

	/**
	 * Accept the jdbc datasource element.
	 * @param ds the jdbc datasource element.
	 */
	public void addConfiguredDs_jdbc(JDBCDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Accept the corba datasource element.
	 * @param ds the corba datasource element.
	 */
	public void addConfiguredDs_corba(CorbaDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Accept the xml datasource element.
	 * @param ds the xml datasource element.
	 */
	public void addConfiguredDs_xml(XMLDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Accept the text datasource element.
	 * @param ds the text datasource element.
	 */
	public void addConfiguredDs_text(TextDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Accept the ejb datasource element.
	 * @param ds the ejb datasource element.
	 */
	public void addConfiguredDs_ejb(EJBDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Accept the soap datasource element.
	 * @param ds the soap datasource element.
	 */
	public void addConfiguredDs_soap(SoapDataSourceElement ds) {
		addDataSource(ds);
	}

	/**
	 * Add a datasource element.
	 * @param ds the specified datasource element.
	 */
	protected void addDataSource(DataSourceElement ds) {
		dss.add(ds);
	}

	/**
	 * Copies the backup file back over the datasource file when the build
	 * finishes, then deletes the backup.
	 */
	class DataSourceRestorer implements BuildListener {
		public void buildStarted(BuildEvent event) {
		}

		/**
		 * The file paths are those recorded by setupRestorer; backups are restored in the
		 * reverse order they were made, so the oldest backup is written last.
		 */
		public void buildFinished(BuildEvent event) {
			for(int i = orgs.size() - 1; i >= 0; i--) {
				String fn0 = (String) orgs.get(i);
				String fn1 = (String) tmps.get(i);

				try {
					FileInputStream in = new FileInputStream(fn1);
					FileOutputStream out = new FileOutputStream(fn0);

					// This overwrites the datasource file with the backup, undoing every change
					// this task made once the whole build ends.
					Tool.copyTo(in, out);
				
					in.close();
					out.close();

					(new File(fn1)).delete();
				}
				catch(IOException ex) {
					// A failed restore is only printed; the build has already finished, and the
					// backup file is then left on disk.
					ex.printStackTrace();
				}
			}
		}

		void add(String org, String tmp) {
			orgs.add(org);
			tmps.add(tmp);
		}

		private List orgs = new ArrayList();
		private List tmps = new ArrayList();

		public void targetStarted(BuildEvent event) {
		}

		public void targetFinished(BuildEvent event) {
		}

		public void taskStarted(BuildEvent event) {
		}

		public void taskFinished(BuildEvent event) {
		}

		public void messageLogged(BuildEvent event) {
		}
	}

	protected void initEnv() throws BuildException {
		project = getOwningTarget().getProject();

		// When no dsfile is given, the default is datasource.xml in the project basedir, or in the
		// working directory if basedir is unset, for example "./datasource.xml".
		if(dsfile == null) {
			String sp = project.getProperty("basedir");

			if(sp == null) {
				sp = ".";
			}

			sp = sp + File.separator + "datasource.xml";
			dsfile = sp;
		}

		File src = new File(dsfile);

		// A directory or a missing path is rejected here so that neither the backup nor the
		// registry ever points at a file that is not there.
		if(!src.exists() || src.isDirectory()) {
			throw new BuildException("file " + src.getAbsolutePath() + " not found!");
		}

		if(restore) {
			// The backup sits beside the source and is named with the current time in
			// milliseconds, for example "datasource.1700000000000", so repeated runs do not share
			// a name.
			File dst = new File(src.getAbsoluteFile().getParentFile().getAbsolutePath() 
				+ File.separator + "datasource." + System.currentTimeMillis());

			// An existing file with that name is never overwritten, since it could be another
			// run's backup.
			if(dst.exists()) {
				throw new BuildException("file " + dst.getAbsolutePath() + " exists!");
			}

			setupRestorer(src, dst);
		}

		// This must come before XEngine is built in execute so the engine reads and writes the
		// chosen file.
		ReportEnv.setProperty("datasource.registry.file", dsfile);
	}

	protected void setupRestorer(File source, File backup) throws BuildException {
		try {
			FileInputStream in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(backup);

			Tool.copyTo(in, out);

			in.close();
			out.close();

			// Canonical paths are stored so the restore at build end still finds both files if the
			// working directory changes.
			project.setUserProperty("datasource.org", source.getCanonicalPath());
			project.setUserProperty("datasource.tmp", backup.getCanonicalPath());

			// The restore is deferred to buildFinished, so later tasks in the same build see the
			// modified datasource file.
			DataSourceRestorer restorer =
				(DataSourceRestorer) project.getReference("datasource.restorer");

			if(restorer == null) {
				restorer = new DataSourceRestorer();
				project.addReference("datasource.restorer", restorer);
				project.addBuildListener(restorer);
			}

			restorer.add(source.getCanonicalPath(), backup.getCanonicalPath());
		}
		catch(IOException ex) {
			ex.printStackTrace();
			throw new BuildException(ex.toString());
		}
	}

	public List getDss() {
		return dss;
	}

	Project project;
	ArrayList dss = new ArrayList();
	boolean restore;
	String dsfile;
}
