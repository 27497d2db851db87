/*
 * Tests the game loop through TestGame. game builds a two-team match on a 4x2 world with a
 * listener that records team 1's unit after each turn into turns and each invalid command into
 * log, and the helper actions and priorities also write to log when they run or resolve conflicts.
 * The tests read these lists to check stepwise moves, action order by priority, alternate actions,
 * command registration, alternating turns, failing AIs, shout trimming and stopping.
 */
package org.selranix.game;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.selranix.api.ai.AI;
import org.selranix.api.attribute.World;
import org.selranix.api.command.Command;
import org.selranix.api.command.Commands;
import org.selranix.api.command.CompositeCommand;
import org.selranix.api.command.MoveCommand;
import org.selranix.api.command.ShoutCommand;
import org.selranix.api.gamestate.GameState;
import org.selranix.api.position.Position;
import org.selranix.api.team.Team;
import org.selranix.competitor.Competitor;
import org.selranix.game.action.Action;
import org.selranix.game.action.ActionPriority;
import org.selranix.game.converter.command.ActionRegistry;
import org.selranix.game.turn.Turn;
import org.selranix.listener.DefaultGameListener;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.TestGame.Probe;
import org.selranix.testgame.Unit;

class GameTest {
    /**
     * One entry per completed turn, as position, shout message and command.
     */
    private final List<String> turns = new ArrayList<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    /** A match of the AIs on a 4x2 world, team 1's unit at (0, 0) and team 2's at (0, 1); after each turn it logs team 1's unit's position, shout and command. */
    private TestGame game(int numberOfTurns, AI one, AI two) {
        List<Competitor> teams = TestGame.teams(one, two);
        TestGame game = new TestGame(TestGame.world(teams, 4, 2, new int[] { 1, 0, 0 }, new int[] { 2, 0, 1 }), teams);
        game.setNumberOfTurns(numberOfTurns);
        game.addGameListener(new DefaultGameListener() {
            public void turnComplete(Turn turn, List<Team> t, GameState state) {
                Unit unit = unit(state, 1);
                // The message is null when the unit has no shout, so the first step reads "(1, 0)
                // null move".
                turns.add(unit.getPosition() + " " + (unit.getShout() == null ? null : unit.getShout().message) + " " + unit.getCommand());
            }
            public void invalidCommand(Turn turn, Team team, Action action) {
                // Entries read "invalid turn team action"; a command with no action logs "null" as
                // the action.
                log.add("invalid " + turn.getTurnNumber() + " " + team.getIndex() + " " + action);
            }
        });
        return game;
    }

    private TestGame play(int numberOfTurns, boolean alternate, AI one, AI two) {
        TestGame game = game(numberOfTurns, one, two);
        game.alternate = alternate;
        game.start();
        return game;
    }

    private static Unit unit(GameState state, int team) {
        // get() throws when no unit has that team index, failing the test at once.
        return state.world().get(Unit.class).stream().filter(u -> u.getTeam().getIndex() == team).findFirst().get();
    }

    private Action action(String name, ActionPriority priority) {
        return action(name, priority, () -> true, null);
    }

    /**
     * Builds an action that logs its name when run, is valid while the supplier says so and offers
     * the given alternate, or null for none.
     */
    private Action action(String name, ActionPriority priority, BooleanSupplier valid, Action alternate) {
        return new Action() {
            public ActionPriority getPriority() { return priority; }
            public boolean isValid() { return valid.getAsBoolean(); }
            public void run() { log.add(name); }
            public Action getAlternateAction() { return alternate; }
        };
    }

    /**
     * Plain Command subclasses used to check that ActionRegistry tells command classes apart by
     * their own class.
     */
    static class Left extends Command {
    }

    static class Right extends Command {
    }

    /**
     * A priority that logs "resolve" and its value each time its conflicts are resolved.
     */
    private ActionPriority priority(int value) {
        return new ActionPriority() {
            public int getValue() { return value; }
            public void resolveConflicts(World world) { log.add("resolve " + value); }
        };
    }

    @Test
    void aMatchMovesAUnitOneStepATurnAndHandsACommandWithNoActionToTheListeners() {
        TestGame game = play(3, false, TestGame.ai((state, unit) -> new MoveCommand(unit.getId(), new Position(3, 1))),
                TestGame.ai((state, unit) -> new Probe(null)));
        // Moves toward (3, 1) go one step a turn, along x first: (1, 0), (2, 0), (3, 0).
        assertEquals(List.of("(1, 0) null move", "(2, 0) null move", "(3, 0) null move"), turns);
        // Team 2's Probe carries no action, so each of the three turns reports it invalid with a
        // null action.
        assertEquals(List.of("invalid 1 2 null", "invalid 2 2 null", "invalid 3 2 null"), log);
        // Index 1 of team 2's score, the held value, is 3 after three turns, while index 0 of team
        // 1's is still 0.
        assertEquals(3, game.getState().getScore(game.getTeams().get(1)).getValues()[1]);
        assertEquals(0, game.getState().getScore(game.getTeams().get(0)).getValues()[0]);
    }

    @Test
    void actionsRunInPriorityOrderAndEachPriorityIsResolvedOnceTheNextDiffers() {
        ActionPriority one = priority(1);
        CompositeCommand command = new CompositeCommand();
        command.add(new Probe(action("c", priority(3))));
        command.add(new Probe(action("a", one)));
        command.add(new Probe(action("b", priority(2))));
        command.add(new Probe(action("a2", one)));
        // Team 2 gets no AI, so only team 1's composite acts.
        play(1, false, TestGame.ai((state, unit) -> command), null);
        // Priority 1's two actions run first in either order, as the two entries before this slice
        // show, then 1 is resolved twice before b; priorities 2 and 3 follow with one resolve
        // each.
        assertEquals(List.of("resolve 1", "resolve 1", "b", "resolve 2", "c", "resolve 3"), log.subList(2, 8));
        assertTrue(log.subList(0, 2).containsAll(List.of("a", "a2")));
    }

    @Test
    void anAlternateRunsOnlyInPlaceOfAnActionThatHasTurnedInvalid() {
        CompositeCommand command = new CompositeCommand();
        // The blocker runs first; blocked turns invalid once "blocker" is in log, so its fallback
        // runs in its place while blocker's own fallback never runs.
        command.add(new Probe(action("blocker", ActionPriority.DEFAULT, () -> true, action("blocker's fallback", ActionPriority.DEFAULT))));
        command.add(new Probe(action("blocked", priority(1), () -> !log.contains("blocker"), action("blocked's fallback", ActionPriority.DEFAULT))));
        play(1, false, TestGame.ai((state, unit) -> command), null);
        assertEquals(List.of("blocker", "blocked's fallback"), log);
    }

    @Test
    void commandClassesWithoutGameCommandAreRegisteredAndFoundUnderTheirOwnNames() {
        ActionRegistry registry = new ActionRegistry();
        Action left = action("left", ActionPriority.DEFAULT);
        Action right = action("right", ActionPriority.DEFAULT);
        registry.register(Left.class, (world, team, command) -> left);
        registry.register(Right.class, (world, team, command) -> right);
        // World.EMPTY and a made-up team are enough, as the registered factories ignore their
        // arguments.
        assertSame(left, registry.create(World.EMPTY, new Team(1, "One"), new Left()));
        assertSame(right, registry.create(World.EMPTY, new Team(1, "One"), new Right()));
    }

    @Test
    void withAlternateTurnsOneTeamActsATurnWhileEveryAIRuns() {
        // Six calls over three turns show both AIs run every turn even though only one team acts.
        AtomicInteger calls = new AtomicInteger();
        TestGame game = play(3, true, TestGame.ai((state, unit) -> {
            calls.incrementAndGet();
            return new MoveCommand(unit.getId(), new Position(3, 0));
        }), TestGame.ai((state, unit) -> {
            calls.incrementAndGet();
            return new MoveCommand(unit.getId(), new Position(3, 1));
        }));
        assertEquals(6, calls.get());
        // Team 1 acts on turns 1 and 3, so on turn 2 its unit stays at (1, 0) with no command.
        assertEquals(List.of("(1, 0) null move", "(1, 0) null null", "(2, 0) null move"), turns);
        // Team 2 acted only on turn 2, one step from (0, 1).
        assertEquals(new Position(1, 1), unit(game.getState(), 2).getPosition());
    }

    @Test
    void anAIThatThrowsGivesNoActionAndAMoveOfAnotherTeamsUnitIsRejected() {
        TestGame game = play(2, false, TestGame.ai((state, unit) -> {
            throw new IllegalStateException("broken AI");
        }), TestGame.ai((state, unit) -> new MoveCommand(unit(state, 1).getId(), new Position(3, 0))));
        // Team 1's AI throws, so its unit never moves or gets a command.
        assertEquals(List.of("(0, 0) null null", "(0, 0) null null"), turns);
        // Team 2's move names team 1's unit and is rejected: its own unit stays put and no invalid
        // command is logged.
        assertEquals(new Position(0, 1), unit(game.getState(), 2).getPosition());
        assertTrue(log.isEmpty());
    }

    @Test
    void aShoutOver20CharactersIsCutAndOrdersAreClearedBeforeEachTurn() {
        List<Integer> turn = new ArrayList<>();
        play(3, false, TestGame.ai((state, unit) -> {
            // The list grows by one per call, so its size tells which turn is being played.
            turn.add(turn.size() + 1);
            CompositeCommand command = new CompositeCommand();
            if (turn.size() == 1) {
                command.add(new MoveCommand(unit.getId(), new Position(2, 0)));
                // 25 characters, over the 20 a shout may have.
                command.add(new ShoutCommand(unit.getId(), "abcdefghijklmnopqrstuvwxy"));
            } else if (turn.size() == 2) {
                command.add(new ShoutCommand(unit.getId(), "abcdefghijklmnopqrst"));
            }
            return command;
        }), null);
        // Turn 1's shout shows as its first 17 characters plus "...", 20 in all; the 20-character
        // shout of turn 2 stays whole; the empty command of turn 3 leaves no shout and no command,
        // as orders are cleared each turn.
        assertEquals(List.of("(1, 0) abcdefghijklmnopq... move", "(1, 0) abcdefghijklmnopqrst null", "(1, 0) null null"), turns);
    }

    @Test
    void stopEndsTheLoop() {
        TestGame game = game(4, TestGame.ai((state, unit) -> Commands.DO_NOTHING), null);
        game.addGameListener(new DefaultGameListener() {
            public void turnComplete(Turn turn, List<Team> t, GameState state) {
                // Stopping in turn 2's completion lets that turn finish but starts no third, so
                // the four-turn game records two turns.
                if (turn.getTurnNumber() == 2) {
                    game.stop();
                }
            }
        });
        game.start();
        assertEquals(2, turns.size());
    }
}
