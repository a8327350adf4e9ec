import com.liferay.logan.lib.Logan;
import com.liferay.logan.lib.result.TextReporter;

import java.io.File;
import java.util.Arrays;

/**
 * Analyses the log files named on the command line and prints the text report.
 */
public class LoganExample {

	/**
	 * Each argument becomes a file path; paths that don't exist are only warned about by Logan.
	 */
	public static void main(String[] args) throws Exception {
		File[] files = Arrays.stream(args).map(File::new).toArray(File[]::new);

		System.out.println(
			new TextReporter(new Logan(files).analyze()).getResult());
	}

}
