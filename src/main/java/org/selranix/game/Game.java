/*
 * Runs a turn-based match between competitors. start builds the internal game state, then for each
 * turn it clears the previous commands, asks each competitor's AI for a command, turns commands
 * into prioritised actions, runs them, resolves conflicts and records the turn. Subclasses supply
 * the action registry, the internal and per-team game states and the after-turn step. Listeners
 * are told of game start, turn start and end, invalid commands and game end, and an exception from
 * a listener is only logged. The forceStop flag set by stop ends the turn loop at its next check.
 */
package org.selranix.game;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.PriorityQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.selranix.api.ai.AI;
import org.selranix.api.ai.GameStateDrivenAI;
import org.selranix.api.ai.SingleCommandAI;
import org.selranix.api.attribute.Commandable;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.command.Commands;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.gamestate.CommandGameState;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.logger.Logger;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.action.Action;
import org.selranix.game.action.ActionPriority;
import org.selranix.game.action.GameObjectAction;
import org.selranix.game.action.ShoutAction;
import org.selranix.game.attribute.setter.CommandableSetter;
import org.selranix.game.attribute.setter.CoreProxy;
import org.selranix.game.converter.command.ActionRegistry;
import org.selranix.game.replay.JsonReplayGameSerializer;
import org.selranix.game.turn.Turn;
import org.selranix.listener.GameListener;
import org.selranix.turn.TurnRecorder;

public abstract class Game {
    private static final Logger LOGGER = Logger.getLogger(Game.class);
    /**
     * Taken from the shared configuration when the game is built; setNumberOfTurns must be called
     * before start to change it, because start reads it once.
     */
    private int numberOfTurns = GameConfiguration.getInstance().getNumberOfTurns();
    private List<Competitor> teams;
    private World world = World.EMPTY;
    protected GameState gameState;
    private List<GameListener> listeners = new ArrayList<>(3);
    /**
     * This field initialiser calls the subclass's createActionRegistry before the subclass
     * constructor body runs, so that method cannot rely on the subclass's own fields being set
     * yet.
     */
    private ActionRegistry actionRegistry = createActionRegistry();
    /**
     * Checked by isGameDone before every turn; start clears it so a game can be started again
     * after stop.
     */
    private boolean forceStop = false;

    public Game(Collection<Competitor> teams) {
        this.teams = new ArrayList<>(teams);
    }
    public void start() {
        forceStop = false;
        gameState = createInternalGameState();
        int numberOfTurns = getNumberOfTurns();
        notifyGameStarted(gameState, numberOfTurns);
        // Turns are numbered from 1, so with numberOfTurns 3 the loop runs turns 1, 2 and 3, and
        // with 0 it runs none.
        for(int turn = 1;!isGameDone(turn, numberOfTurns);turn++) {
            notifyTurnStarted(gameState);
            beforeTurn();
            Turn currentTurn = new Turn(turn);
            LOGGER.debug("Current turn: " + currentTurn.getTurnNumber());
            runTurn(currentTurn);
            afterTurn();
            recordTurn(currentTurn);
            notifyTurnComplete(currentTurn, getTeams(), gameState);
        }
        notifyGameFinished(gameState);
        // stop is called after a normal finish too, so Closeable AIs are closed at the end of
        // every game that start completes.
        stop();
    }

    /**
     * Closes each AI that implements Closeable, ignoring any error from close, and then sets
     * forceStop so that a running start loop ends before its next turn.
     */
    public void stop(){
        teams.stream().map(c -> c.getAI()).filter(ai -> ai instanceof Closeable).forEach(ai -> {
            try {
                ((Closeable)ai).close();
            } catch(Exception e){
                // don't care
            }
        });
        forceStop = true;
    }

    /**
     * Resets the command and shout of every Commandable in the world before a turn, so a unit that
     * gets no new command this turn does not keep last turn's one.
     */
    protected void beforeTurn() {
        getWorld().get(Commandable.class).forEach(commandable -> {
            CommandableSetter commandableSetter = new CoreProxy<>(commandable).create(CommandableSetter.class);
            commandableSetter.setCommand(null);
            commandableSetter.setShout(null);
        });
    }

    public void runTurn(Turn currentTurn) {
        // The queue hands out the lowest priority value first; for example priorities 1 and 3
        // compare as -2, so the value-1 action runs first.
        PriorityQueue<Action> actions = new PriorityQueue<>((o1, o2) -> {
            int value = o1.getPriority().getValue() - o2.getPriority().getValue();
            // Two object actions with equal priority are ordered by game object id, so their run
            // order within a priority does not depend on which competitor added them first.
            if(value == 0 && o1 instanceof GameObjectAction && o2 instanceof GameObjectAction) {
                int o1Id = ((GameObjectAction) o1).getCommand().getGameObjectId();
                int o2Id = ((GameObjectAction) o2).getCommand().getGameObjectId();
                return o1Id - o2Id;
            }
            return value;
        });
        // In alternating mode competitors run one at a time in list order; otherwise their AIs run
        // in parallel, which is why adding to the shared queue is synchronised.
        Stream<Competitor> teamStream = alternateTurns() ? teams.stream().sequential() : teams.stream().parallel();
        teamStream
            .forEach(competitor -> {
                // Every competitor's AI is asked and its command is added to the turn, even in
                // alternating mode where only one competitor's command becomes actions.
                Command command = runAI(competitor);
                currentTurn.add(competitor, command);
                synchronized (actions) {
                    if(alternateTurns()) {
                        // Picks the competitor whose turn it is from the 1-based turn and 1-based
                        // competitor index; with 2 teams, turn 3 gives (3-1)%2 = 0, so the
                        // competitor with index 1 acts and its actions run at once.
                        if((currentTurn.getTurnNumber() - 1) % teams.size() == competitor.getIndex() - 1) {
                            actions.addAll(toActions(currentTurn, competitor, command));
                            runActions(actions, currentTurn);
                        }
                    } else {
                        // In simultaneous mode actions are only collected here; they run after
                        // every competitor has been asked, so no competitor sees another's results
                        // within the turn.
                        actions.addAll(toActions(currentTurn, competitor, command));
                    }
                }
            });
        if(!alternateTurns()) {
            synchronized (actions) {
                runActions(actions, currentTurn);
            }
        }
    }

    /**
     * Returns DO_NOTHING when the AI is null, of an unknown type or throws anything, so one faulty
     * AI cannot stop the turn.
     */
    private Command runAI(Competitor competitor) {
        try {
            AI ai = competitor.getAI();
            GameState teamGameState = createTeamGameState(gameState, competitor);
            if(ai instanceof SingleCommandAI) {
                return ((SingleCommandAI) ai).takeTurn(teamGameState);
            } else if(ai instanceof GameStateDrivenAI) {
                // A GameStateDrivenAI needs createTeamGameState to return a CommandGameState,
                // since the AI leaves its command in that state rather than returning it.
                CommandGameState commandGameState = (CommandGameState)teamGameState;
                ((GameStateDrivenAI) ai).takeTurn(commandGameState);
                return commandGameState.getCommand();
            } else if(ai != null){
                    LOGGER.error("Unknown AI type " + ai.getClass());
            }
        } catch(Throwable e) {
            LOGGER.error("There was a problem running the AI for " + competitor, e);
        }
        return Commands.DO_NOTHING;
    }

    /**
     * Drains the queue in priority order. Each valid action runs and its priority is noted; an
     * invalid action's alternate is put back in the queue instead. When the next action has a
     * different priority value, every noted priority lower than it is resolved first, so conflicts
     * at one level are settled before a higher level runs.
     */
    private void runActions(PriorityQueue<Action> actions, Turn turn) {
        List<ActionPriority> prioritiesToBeResolved = new ArrayList<>();
        while(!actions.isEmpty()) {
            try {
                Action action = actions.poll();
                boolean valid = action.isValid();
                if(valid) {
                    action.run();
                    prioritiesToBeResolved.add(action.getPriority());
                }
                synchronized (actions) {
                    // Alternates are queued only when the action was invalid, so a fallback gets
                    // its chance without running beside an action that ran.
                    Action alternateAction = action.getAlternateAction();
                    if(alternateAction != null && !valid) {
                        actions.add(alternateAction);
                    }
                }
                Action nextAction = actions.peek();
                // Resolution waits until the whole group of equal priority has run; for example
                // with actions at 1, 1, 2, priority 1 is resolved only after the second 1 runs and
                // before the 2.
                if(nextAction != null && nextAction.getPriority().getValue() != action.getPriority().getValue()) {
                    prioritiesToBeResolved.removeIf(priority -> {
                        if(priority.getValue() < nextAction.getPriority().getValue()) {
                            resolveConflicts(priority, turn);
                            return true;
                        }
                        return false;
                    });
                }
            } catch(Exception e) {
                // A failing action is logged and the loop goes on with the next action, so one
                // error does not drop the rest of the turn.
                LOGGER.error("There was an error running an action on turn " + turn.getTurnNumber(), e);
            }
        }
        // Resolves whatever priorities are still noted once the queue is empty, including the last
        // group that ran.
        prioritiesToBeResolved.forEach(priority -> resolveConflicts(priority, turn));
    }

    public void resolveConflicts(ActionPriority priority, Turn turn) {
        try{
            // Conflicts are resolved against the world held in the game state, the same world
            // actions from the registry are built on.
            priority.resolveConflicts(gameState.world());
        } catch(Exception e) {
            LOGGER.error("There was an error resolving conflicts " + turn.getTurnNumber(), e);
        }
    }

    /**
     * Follows the alternate chain until an action is valid; returns null if the chain ends with no
     * valid action.
     */
    private Action getFirstValidAction(Action action) {
        if(action != null && !action.isValid()) {
            return getFirstValidAction(action.getAlternateAction());
        }
        return action;
    }

    /**
     * Splits a command into individual commands and maps each to its first valid action. A command
     * with no action class is reported to listeners; one whose whole alternate chain is invalid is
     * dropped without notice.
     */
    private Collection<Action> toActions(Turn currentTurn, Team team, Command command) {
        Collection<Command> commands = command.toIndividualCommands();
        Collection<Action> actions = new ArrayList<>();
        for(Command c : commands) {
            Action action = toAction(team, c);
            if(action == null) {
                // action is always null here, so listeners receive a null action for a command
                // that had no action class.
                notifyInvalidCommand(currentTurn, team, c, action);
            } else {
                action = getFirstValidAction(action);
                if(action != null) {
                    actions.add(action);
                }
            }
        }
        return actions;
    }

    /**
     * Shout commands are built on the world set with setWorld; every other command goes through
     * the registry using the game state's world.
     */
    protected Action toAction(Team team, Command c) {
        if(c instanceof ShoutCommand) {
            return new ShoutAction(getWorld(), team, (ShoutCommand) c);
        }
        return actionRegistry.create(getState().world(), team, c);

    }

    @Deprecated
    protected void recordTurn(Turn turn) {
        // Records the turn only when the game state implements TurnRecorder; other states keep no
        // turn history here.
        if(gameState instanceof TurnRecorder) {
            ((TurnRecorder)gameState).getTurnHistory().record(turn);
        }
    }

    /**
     * Defaults to simultaneous turns; a subclass returns true to let one competitor act per turn
     * in rotation.
     */
    protected boolean alternateTurns() {
        return false;
    }
    protected abstract ActionRegistry createActionRegistry();
    /**
     * The returned serializer only records the game after it is passed to addGameListener.
     */
    public GameListener createGameSerializer(String path) throws IOException {
        return new JsonReplayGameSerializer(path);
    }

    protected abstract GameState createInternalGameState();

    /**
     * Gives each competitor its own view of the game state for running its AI.
     */
    protected abstract GameState createTeamGameState(GameState gameState, Team team);

    protected abstract void afterTurn();
    private void notifyTurnStarted(GameState gameState) {
        for(GameListener listener : listeners) {
            try {
                listener.turnStarted(gameState);
            } catch (Exception e) {
                LOGGER.error("The listener " + listener + " failed to handle turn started event.", e);
            }
        }
    }

    /**
     * Logs commands that have no action class and tells each listener; a failing listener is
     * logged and the rest are still told.
     */
    private void notifyInvalidCommand(Turn currentTurn, Team team, Command command, Action action) {
        if(action == null){
            LOGGER.error("The command " + command + " does not have a corresponding action class.  Unable to execute.");
        }
        for(GameListener listener : listeners) {
            try {
                listener.invalidCommand(currentTurn, team, action);
            } catch (Exception e) {
                LOGGER.error("The listener " + listener + " failed to handle turn complete event.", e);
            }
        }
    }

    private void notifyTurnComplete(Turn currentTurn, List<Team> teams, GameState gameState) {
        for(GameListener listener : listeners) {
            try {
                listener.turnComplete(currentTurn, teams, gameState);
            } catch (Exception e) {
                LOGGER.error("The listener " + listener + " failed to handle turn complete event.", e);
            }
        }
    }

    private void notifyGameFinished(GameState gameState) {
        for(GameListener listener : listeners) {
            try {
                listener.gameFinished(gameState);
            } catch (Exception e) {
                LOGGER.error("The listener " + listener + " failed to handle game finished event.", e);
            }
        }
    }

    private void notifyGameStarted(GameState gameState, int numberOfTurns) {
        for(GameListener listener : listeners) {
            try {
                listener.gameStarted(gameState, numberOfTurns);
            } catch (Exception e) {
                LOGGER.error("The listener " + listener + " failed to handle game started event.", e);
            }
        }
    }

    /**
     * Null listeners are skipped, so the notify loops never meet a null entry.
     */
    public void addGameListener(GameListener listener) {
        if(listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * The game is over once the turn number passes numberOfTurns or stop has been called.
     */
    public boolean isGameDone(int turn, int numberOfTurns) {
        return forceStop || turn > numberOfTurns;
    }

    public GameState getState() {
        return gameState;
    }

    public int getNumberOfTurns() {
        return numberOfTurns;
    }

    public void setNumberOfTurns(int numberOfTurns) {
        this.numberOfTurns = numberOfTurns;
    }
    
    public void setWorld(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
    
    /**
     * A new list on each call.
     */
    public List<Team> getTeams(){
        return teams
                .stream()
                .collect(Collectors.toList());
    }
}
