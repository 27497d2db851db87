package org.selranix.api.command;

/**
 * Sent in place of an AI's command when the AI failed, with the reason.
 */
@GameCommand("aiexception")
public class AIExceptionCommand extends Command {

    public String message;

    public AIExceptionCommand(String message) {
        this.message = message;
    }
}
