/*
 * Splits a running frame counter into a turn number and a position within that turn; with 10
 * frames per turn, frame 25 is turn 2, step 5, tween 0.5.
 */
package org.selranix.renderer;

public class DrawingFrame {
    private int currentFrame;
    private int framesPerTurn;

    public DrawingFrame(int currentFrame, int framesPerTurn) {
        this.currentFrame = currentFrame;
        this.framesPerTurn = framesPerTurn;
    }

    public int getTurn() {
        return currentFrame / framesPerTurn;
    }

    public float getTweenPercent() {
        return (currentFrame % framesPerTurn) / (framesPerTurn * 1f);
    }

    public int getStep() {
        return currentFrame % framesPerTurn;
    }

    public int getFramesPerTurn() {
        return framesPerTurn;
    }
}
