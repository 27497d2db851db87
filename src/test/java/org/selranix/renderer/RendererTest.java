/*
 * Draws the snapshots that DrawableWorld keeps per turn into small in-memory images and checks
 * single pixels for the tile, unit and health-bar colours. The world is two grass tiles wide and
 * one high, with a team 1 unit at (0, 0), and each test records turns with update before drawing
 * them. The last test draws a team shadow straight through DrawingContext.
 */
package org.selranix.renderer;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.selranix.api.attribute.World;
import org.selranix.api.attribute.WorldSetter;
import org.selranix.api.position.Position;
import org.selranix.competitor.Competitor;
import org.selranix.game.attribute.setter.CoreProxy;
import org.selranix.game.attribute.setter.PositionableSetter;
import org.selranix.testgame.TestGame;
import org.selranix.testgame.Unit;

class RendererTest {
    /**
     * Colours as the images under /images render, compared without the alpha byte.
     */
    private static final int GRASS = 0x008000, UNIT = 0xFF0000, BAR = 0x00FF00;
    private final List<Competitor> teams = TestGame.teams(null, null);
    private final World world = TestGame.world(teams, 2, 1, new int[] { 1, 0, 0 });
    private final Unit unit = world.get(Unit.class).get(0);
    /**
     * Built fresh for each test, since JUnit makes a new instance for every test method.
     */
    private final DrawableWorld drawableWorld = new DrawableWorld(world);

    /**
     * Matches the unit's private health field, so a CoreProxy over the unit can set the health
     * that Unit has no setter for.
     */
    interface HealthSetter {
        void setHealth(int health);
    }

    /** Draws the turn at 20 pixels a tile onto black. */
    private BufferedImage draw(int turn) {
        // 40 by 20 pixels holds the two tiles at the scale set below.
        BufferedImage image = new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB);
        DrawingContext context = new DrawingContext(new ClasspathImageRegistry("/images"), image.createGraphics());
        context.setScale(20, 20);
        // The frame's first argument rises by four a turn: turn 0 gives 1 and turn 1 gives 5.
        drawableWorld.draw(context, new DrawingFrame(turn * 4 + 1, 4));
        return image;
    }

    private static int rgb(BufferedImage image, int x, int y) {
        // A TYPE_INT_RGB image reads back with the alpha byte set, so it is masked off to match
        // the 24-bit constants.
        return image.getRGB(x, y) & 0xFFFFFF;
    }

    @Test
    void eachTurnIsDrawnWithTheUnitWhereItStoodThen() {
        // Turn 0 is recorded before the move and turn 1 after it.
        drawableWorld.update(0, world);
        PositionableSetter.move(unit, new Position(1, 0));
        drawableWorld.update(1, world);

        BufferedImage turn0 = draw(0);
        assertEquals(UNIT, rgb(turn0, 0, 0));
        assertEquals(UNIT, rgb(turn0, 19, 19));
        assertEquals(GRASS, rgb(turn0, 20, 0));
        assertEquals(GRASS, rgb(turn0, 39, 19));
        BufferedImage turn1 = draw(1);
        assertEquals(GRASS, rgb(turn1, 0, 0));
        assertEquals(UNIT, rgb(turn1, 20, 0));
        assertEquals(UNIT, rgb(turn1, 39, 19));
        // Drawing turn 0 again after turn 1 still shows the old position, so each turn's snapshot
        // is kept apart.
        assertEquals(UNIT, rgb(draw(0), 19, 19));
    }

    @Test
    void aRemovedUnitIsNotDrawnFromItsRemovalOn() {
        drawableWorld.update(0, world);
        WorldSetter.remove(world, unit);
        // Turns 1 and 2 are both recorded after the removal.
        drawableWorld.update(1, world);
        drawableWorld.update(2, world);
        assertEquals(UNIT, rgb(draw(0), 10, 10));
        assertEquals(GRASS, rgb(draw(1), 10, 10));
        assertEquals(GRASS, rgb(draw(2), 10, 10));
    }

    @Test
    void onlyADamagedUnitShowsAGreenHealthBar() {
        drawableWorld.update(0, world);
        // Health falls to 5 of 10 between the two recorded turns.
        new CoreProxy<>(unit).create(HealthSetter.class).setHealth(5);
        drawableWorld.update(1, world);
        assertEquals(UNIT, rgb(draw(0), 6, 2));
        BufferedImage damaged = draw(1);
        assertEquals(BAR, rgb(damaged, 6, 2));
        assertEquals(BAR, rgb(damaged, 9, 3));
        // At half health the bar stops short of x 12, which stays unit red.
        assertEquals(UNIT, rgb(damaged, 12, 3));
    }

    @Test
    void aTeamShadowIsPaintedInTheConfiguredColourOfTeam1() {
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
        DrawingContext context = new DrawingContext(new ClasspathImageRegistry("/images"), image.createGraphics());
        context.setScale(20, 20);
        context.drawTeamShadow(1, new Position(0, 0), new Position(0, 0), 0f);
        // Pixel (9, 17) lies in the lower part of the tile and takes team 1's colour, while (9, 5)
        // above it stays the black background.
        assertEquals(new Color(200, 0, 0).getRGB(), image.getRGB(9, 17));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(9, 5));
    }
}
