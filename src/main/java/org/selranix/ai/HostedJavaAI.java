package org.selranix.ai;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.command.Command;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.competitor.HostedCompetitor;
import org.selranix.game.GameConfiguration;
import org.selranix.game.stream.parser.UniverseParser;
import org.selranix.game.stream.parser.UniverseParserContext;
import org.selranix.io.TailingInputStream;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Runs a Java AI in a child AIHost process. Each takeTurn reads the next JSON command object that
 * the child writes to the command file.
 */
public class HostedJavaAI implements SingleCommandAI, Closeable {
	
	private static final Logger LOGGER = Logger.getLogger(HostedJavaAI.class);

	private String classpath = System.getProperty("java.class.path");
	
	private String className;
	
	private String replayFilePath;

	private HostedCompetitor competitor;

	private UniverseParserContext universeContext = GameConfiguration.getInstance().getUniverseContext();

	private UniverseParser<Command> commandParser = new UniverseParser<Command>(Command.class, universeContext);

	private File commandFile = null;
	
	private InputStream commandIn;

	private JSONTokener commandTokenizer;

	private Process process;

	public HostedJavaAI(HostedCompetitor hostedCompetitor, String className) {
		this.competitor = hostedCompetitor;
		this.className = className;

		// If the running classpath has no "selranix" in it, the classpath is rebuilt from every file
		// in lib under APP_HOME, or under the current directory when APP_HOME is unset. With no lib
		// folder it stays empty.
		if(classpath.indexOf("selranix") < 0) {
			String appHome = System.getenv("APP_HOME");
			File home = null;
			if(appHome == null) {
				home = new File(".");
			} else {
				home = new File(appHome);
			}
		    // addToClasspath puts a separator before each entry, so the result starts with one,
		    // e.g. ":/x/a.jar:/x/b.jar".
		    classpath = "";
		    File[] libFiles = new File(home, "lib").listFiles();
		    List<String> libFilePaths = new ArrayList<>();
		    for(File f : libFiles == null ? new File[0] : libFiles) {
                libFilePaths.add(f.getAbsolutePath());
		    }
			addToClasspath(libFilePaths.toArray(new String[0]));
		    
		}
	}

	/**
	 * Consumes one JSON value per call from one tokenizer over the shared stream, so lines it has
	 * read ahead are kept for later turns. A JSON error or a missing file yields an empty
	 * CompositeCommand.
	 */
	@Override
	public Command takeTurn(GameState gameState) {
		try {			
			if(commandTokenizer == null) {
				commandTokenizer = new JSONTokener(getCommandIn());
			}
			
			JSONObject commandJson = (JSONObject)commandTokenizer.nextValue();
			
			return commandParser.parse(commandJson);
		} catch (FileNotFoundException e) {
			LOGGER.error("Could not open file " + getCommandFile(), e);
			return new CompositeCommand();
		} catch (JSONException e) {
			LOGGER.error("The command file was closed. " + getCommandFile());
			return new CompositeCommand();
		}
	}

	/**
	 * The stream is opened once and reused. The loop polls every 50 ms until the child creates the
	 * file; an interrupt, or a child that was not started or has exited, stops the wait early.
	 */
	private InputStream getCommandIn() throws FileNotFoundException {
		if(commandIn == null) {
			//wait until the ai starts up correctly
			File commandFile = getCommandFile();
			while(!commandFile.exists() && process != null && process.isAlive()) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}
			commandIn = new BufferedInputStream(new TailingInputStream(commandFile));
		}
		return commandIn;
	}

	public void setClasspath(String classpath) {
		this.classpath = classpath;
	}

	public void spawn() {
		ProcessBuilder processBuilder = new ProcessBuilder();
		
		File replayFile = getReplayFile();
		File commandFile = getCommandFile();
		// Removing a stale file means the wait in getCommandIn ends only when the new child
		// creates the file.
		if(commandFile.exists()) {
			commandFile.delete();
		}

		// The argument order must match AIHost.main: class, replay, command file, index, name.
		processBuilder.command(
			"java",
			"-cp",
			classpath,
			"org.selranix.ai.AIHost",
			className,
			replayFile.getAbsolutePath(),
			commandFile.getAbsolutePath(),
			String.valueOf(competitor.getIndex()),
			competitor.getName()
		);

		// The child's stdout and stderr go to this process's console.
		processBuilder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
		processBuilder.redirectError(ProcessBuilder.Redirect.INHERIT);
		try {
			process = processBuilder.start();
			// Closes this AI on JVM exit, which destroys the child and deletes the command file.
			Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
                        HostedJavaAI.this.close();
                    } catch (IOException e) {}
				}
			}));
		} catch (IOException e) {
			LOGGER.error("Could not spawn process \"" + processBuilder.toString() + "\"", e);
		}
	}
	
	/**
	 * Computed once so spawn and takeTurn use the same file, placed next to the replay file, e.g.
	 * "Team-2-Red+Team-<millis>.commands". The replay path must be set first.
	 */
	public File getCommandFile() {
		if(commandFile == null) {
			commandFile = new File(
				getReplayFile().getParentFile(),
				"Team-" + competitor.getIndex() + "-" + 
				toFileSafeString(competitor.getName()) + "-" +
				System.currentTimeMillis() +
				".commands"
			);
		}
		return commandFile;
	}

	private File getReplayFile() {
		return new File(replayFilePath);
	}
	
	private String toFileSafeString(String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// UTF-8 is a required charset, so this fallback is not reached in practice. Runs of
			// path characters collapse to one "_".
			return name.replaceAll("[\\/\\\\:\"*?<>|]+", "_");
		}
	}

	public void addToClasspath(String[] additionalClasspathEntries) {
		for(String cpEntry : additionalClasspathEntries) {
			classpath = classpath + System.getProperty("path.separator") + cpEntry;
		}
	}

	public void setReplayFilePath(String replayFileAbsolutePath) {
		this.replayFilePath = replayFileAbsolutePath;
	}

	@Override
	public void close() throws IOException {
		if(process != null) {
			process.destroy();
		}
		if(commandIn != null) {
			commandIn.close();
		}
		getCommandFile().delete();
	}
}
