/*
 * A command-line tool that rewrites templates in place through the template Builder. It first
 * collects each argument that is a .srt or .xml file, plus those files directly inside any
 * directory argument. It then reads and writes back each collected file in turn. The output goes
 * to a sibling ".tmp" file, which replaces the original only after the write has finished. A
 * failure on one file is printed and the loop continues with the next.
 */
package fendato.tool;

import fendato.report.ReportSheet;
import fendato.report.io.Builder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

/**
 * This tool will "port" the supplied templates into the newer version
 * of the template format.
 */
public
class TemplatePorter {
    /**
     * Run the tool.
     * @param args the templates to "port". A directory argument ports
     *             all the .srt and .xml templates in it.
     */
    public static void main(String args[]) {

        if(args.length == 0) {
            System.err.println("Must supply templates as command line argumenets.");
            System.err.println("Usage: java TemplatePorter template1 template2...");

            // Exits with status 0 even though no work was done.
            System.exit(0);
        }

        Vector vector = new Vector();

        for(int i = 0; i < args.length; i++) {

            try {
                File file = new File(args[i]);

                // Directories are scanned one level deep; subdirectories and files with other
                // extensions are skipped without a message.
                if(file.isDirectory()) {
                    File[] files = file.listFiles();

                    for(int j = 0; j < files.length; j++) {
                        if(files[j].isFile() &&
			   (files[j].getName().endsWith(".srt") ||
			    files[j].getName().endsWith(".xml"))) {
                            vector.add(files[j]);
			}
                    }
                }
                else if(file.isFile() && (file.getName().endsWith(".srt") ||
					  file.getName().endsWith(".xml"))) {
                    vector.add(file);
		}
            }
            catch(Exception exception) {
                System.out.println("Could not convert file: " + args[i] + "! Error: " + exception);
            }
        }

	// Files are converted only after all arguments are collected, so a file named both directly
	// and through its directory is converted twice.
	for(int i = 0; i < vector.size(); i++) {
            File file1 = null;
            Object file2 = null;

            try {
                file1 = (File) vector.elementAt(i);

                FileInputStream in = new FileInputStream(file1);

                if(in != null) {
                    ReportSheet template = Builder.getBuilder(Builder.TEMPLATE, in).read(".");
		    FileOutputStream out;

		    in.close();
                    File tmp = new File(file1.getAbsolutePath() + ".tmp");
                    out = new FileOutputStream(tmp);

		    if(out != null) {
			Builder.getBuilder(Builder.TEMPLATE, out).write(template);
			out.flush();
			out.close();

			// REPLACE_EXISTING lets the rewritten template take the place of the original file.
			Files.move(tmp.toPath(), file1.toPath(), StandardCopyOption.REPLACE_EXISTING);
		    }
                }
            }
            catch(Exception exception1) {

                if(file1 != null) {
                    System.out.println("Could not convert file: " + file1.getAbsolutePath() + "! Error: " + exception1);
		}
            }
	}
    }
}
