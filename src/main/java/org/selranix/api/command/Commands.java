package org.selranix.api.command;

public final class Commands {

    /**
     * The command of a team that does nothing this turn.
     */
    public static final Command DO_NOTHING = new DoNothingCommand();

    private Commands() {
    }

    @GameCommand("donothing")
    public static class DoNothingCommand extends Command {
    }
}
