/*
 * Runs one AI in a child process, fed by a replay file and answering through a command file. main
 * loads the AI class named on the command line, wraps it as a SingleCommandAI, and hands it to a
 * host that clears the command file and replays the game with itself as the listener. At game
 * start and after each turn, the host resets per-turn fields in the parsed state and runs the AI
 * on a worker thread with a 500 ms limit. It then appends one JSON command line to the command
 * file. A HostedJavaAI in the parent process reads that file back one JSON value per turn.
 */
package org.selranix.ai;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.selranix.api.ai.AI;
import org.selranix.api.ai.GameStateDrivenAI;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.Damageable;
import org.selranix.api.attribute.GameObject;
import org.selranix.api.attribute.Positionable;
import org.selranix.api.attribute.WorldSetter;
import org.selranix.api.command.AIExceptionCommand;
import org.selranix.api.command.Command;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.team.Team;
import org.selranix.game.GameConfiguration;
import org.selranix.game.attribute.setter.CommandableSetter;
import org.selranix.game.attribute.setter.CoreProxy;
import org.selranix.game.attribute.setter.PositionableSetter;
import org.selranix.game.replay.GameReplayer;
import org.selranix.game.stream.serializer.GsonSerializer;
import org.selranix.game.turn.Turn;
import org.selranix.listener.DefaultGameListener;
import org.selranix.parser.TeamGameStateParser;
import org.json.JSONObject;

/**
 * Runs an AI in its own process: replays the game state from the replay file
 * and writes the AI's commands to the command file.
 *
 */
public class AIHost extends DefaultGameListener {
	
	/**
	 * Class name, replay path, command path, team index and team name, in that order; extra args
	 * are reported and ignored.
	 */
	private static final int EXPECTED_ARG_COUNT = 5;
	
	private SingleCommandAI<Command, GameState> ai;

	private File replayFile;

	private File commandFile;
	
	private Team team;
	
	private GsonSerializer gsonSerializer;
	
	/**
	 * Two threads, so the AI turn and the timer that cancels it can run at the same time.
	 */
	private ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

	/**
	 * Opened in start and closed only after the replayer returns, so every command must be written
	 * while the replay runs.
	 */
	private FileOutputStream fileOut;


	public AIHost(SingleCommandAI<Command, GameState> ai, File replayFile, File commandFile, Team team) {
		this.ai = ai;
		this.replayFile = replayFile;
		this.commandFile = commandFile;
		this.team = team;
	}
	
	/**
	 * ClassName ReplayFilePath CommandFilePath TeamIndex TeamName
	 */
	public static void main(String[] args) {
		// Each failure path ends the process with its own status: 1 too few args, 2 class not
		// found, 3 not instantiable, 4 not accessible, 5 not an AI, 6 neither AI kind, 7 command
		// file not created.
		if(args.length < EXPECTED_ARG_COUNT) {
			exit(1, "The AI Host was started with too few args.");
			System.exit(1);
		} else if(args.length > EXPECTED_ARG_COUNT) {
			System.out.println(
				"The AI Host was started with too many args.  Ignoring " + Arrays.toString(Arrays.copyOfRange(args, EXPECTED_ARG_COUNT, args.length))
			);
		}
		try {
			Class<?> clazz = Class.forName(args[0]);	
			Object aiInstance = clazz.newInstance();
			if(!(aiInstance instanceof AI)) {
				exit(5, "The class " + args[0] + " is not an instance of the AI interface.");
			}
			// Wrapped Instance
			SingleCommandAI<Command, GameState> ai = toSingleCommandAI(aiInstance);
			
			File replayFile = new File(args[1]);
			File commandFile = new File(args[2]);
			Team team = new Team(Integer.parseInt(args[3]), args[4]);
			AIHost aiHost = new AIHost(ai, replayFile, commandFile, team);
			aiHost.start();
		} catch (ClassNotFoundException e) {
			exit(2, "The AI class " + args[0] + " could not be found.");
		} catch (InstantiationException e) {
			exit(3, "The AI class " + args[0] + " could not be instantiated (Check public no-args constructor).");
		} catch (IllegalAccessException e) {
			exit(4, "The AI class " + args[0] + " could not be instantiated (Check that class is public).");
		}
	}

	private void start() {
		gsonSerializer = new GsonSerializer();
		try {
			// Deleting and recreating the file makes sure the reader sees only commands from this
			// run, never lines left from an earlier one.
			commandFile.delete();
			commandFile.createNewFile();

			fileOut = new FileOutputStream(commandFile);
			GameReplayer replayer = new GameReplayer(this, replayFile);
			replayer.setGameStateParser(
				new TeamGameStateParser(
					team, 
					GameConfiguration.getInstance().getGameStateClass(),
					GameConfiguration.getInstance().getUniverseContext()
				)
			);
			replayer.setStream(true);
			replayer.run();
		} catch (IOException e) {
			exit(7, "The AI command file " + commandFile + " could not be created.");
		} finally {
			if(fileOut != null) {
				try { fileOut.close(); } catch (IOException e) { /* FINE, DON'T CARE */ }
			}
		}
	}
	
	@Override
	public void turnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {
		runAITurnInThread(gameState);
	}
	
	public void runAITurnInThread(GameState gameState) {
		// Command and shout are cleared, dead objects dropped and previous positions set to
		// current ones before the AI sees the state, so it reads only this turn's data.
		gameState.world().get(Commandable.class).forEach( commandable -> {
			CommandableSetter commandableSetter = new CoreProxy<>(commandable).create(CommandableSetter.class);
			commandableSetter.setCommand(null);
			commandableSetter.setShout(null);
		});
		
		gameState.world().get(Damageable.class).forEach(gameObject -> {
			if(gameObject.isDead() && gameObject instanceof GameObject) {
				WorldSetter.remove(gameState.world(), (GameObject)gameObject);
			}
		});
		
		//clean up the last position on all positionables
		gameState.world().get(Positionable.class).forEach(gameObject ->
			new CoreProxy<>(gameObject).create(PositionableSetter.class).setPreviousPosition(gameObject.getPosition()));
		
		Future<Command> runAiTurnFuture = executor.submit(() -> runTurn(gameState));
		
		// The cancel is scheduled 500 ms after submission. If takeTurn returns at 300 ms, get
		// yields its command and the later cancel does nothing to a finished future. If it is
		// still running at 500 ms, cancel(true) interrupts it and get throws
		// CancellationException, which becomes a Timeout command.
		executor.schedule(() -> runAiTurnFuture.cancel(true), 500, TimeUnit.MILLISECONDS);
		
		// Every path through this try serializes one command, so the reader can expect one line
		// per turn even when the AI times out or throws; an exception becomes an empty
		// CompositeCommand.
		try {
			Command command = runAiTurnFuture.get();
			serializeCommand(command);
		} catch (InterruptedException | CancellationException e) {
			System.err.println(team.getName() + " Timeout!");
			serializeCommand(new AIExceptionCommand("Timeout"));
		} catch (ExecutionException e) {
			System.err.println(team.getName() + " threw an exception");
			e.getCause().printStackTrace();
			serializeCommand(new CompositeCommand());
		}
	}

	private void serializeCommand(Command command) {
		JSONObject json = gsonSerializer.serialize(command);
		try {
			// One JSON object per line, in UTF-8; a write failure is only printed, so the replay
			// goes on with the next turn.
			String commandOut = json.toString() + System.getProperty("line.separator");
			fileOut.write(commandOut.getBytes("UTF-8"));
		} catch (Exception e) {
			System.err.println("Could not write command: " + json.toString());
		}
	}
	
	public Command runTurn(GameState gameState) {
		return ai.takeTurn(gameState);
	}
	
	@Override
	public void gameStarted(GameState gameState, int numberOfTurns) {
		// The initial state also gets a turn, so the AI answers before the first turnComplete.
		runAITurnInThread(gameState);
	}
	
	/**
	 * SingleCommandAI is used directly; GameStateDrivenAI is wrapped in an adapter that reads the
	 * command off the state. Any other AI ends the process with status 6.
	 */
	private static SingleCommandAI<Command, GameState> toSingleCommandAI(Object aiInstance) {
		if(aiInstance instanceof SingleCommandAI) {
			return (SingleCommandAI<Command, GameState>)aiInstance;
		}
		if(aiInstance instanceof GameStateDrivenAI) {
			return new SingleCommandAIAdapter((GameStateDrivenAI<CommandGameState>)aiInstance);
		}
		exit(6, "The AI class " + aiInstance + " is not an instanceof SingleCommandAI or GameStateDrivenAI");
		return null;
	}
	
	private static void exit(int statusCode, String message) {
		System.err.println(message);
		System.exit(statusCode);
	}
}
