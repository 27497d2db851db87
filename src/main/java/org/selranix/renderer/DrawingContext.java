/*
 * Draws game entities onto a Graphics2D in tile coordinates. Each Position becomes a pixel
 * rectangle by multiplying by an integer scale held in an AffineTransform, which defaults lazily
 * to 100 by 100 pixels per tile. Most draw methods interpolate linearly between the pixel corners
 * of a start tile and an end tile using a tween fraction, so moving things can be drawn part way
 * through a step. Images and sprites come from the ImageRegistry, and several methods leave the
 * graphics color changed afterward.
 */
package org.selranix.renderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

import org.selranix.api.command.ShoutCommand;
import org.selranix.api.position.Position;
import org.selranix.game.GameConfiguration;

public class DrawingContext {
    private Graphics2D graphics;
    /**
     * Only ever holds a pure scale; it stays null until setScale or the first getScale call.
     */
    private AffineTransform transform;
    private ImageRegistry images;

    public DrawingContext(ImageRegistry images, Graphics2D g) {
        this.graphics = g;
        this.images = images;
    }

    public Image getImage(String name) {
        return images.getImage(name);
    }

    public Rectangle getTileBounds(Position position) {
        // A one-by-one tile rectangle, so with scale 100 position (2,3) becomes pixels
        // (200,300,100,100).
        Rectangle tileDimensions = new Rectangle(position.getX(), position.getY(), 1, 1);
        return scale(tileDimensions);
    }

    private int getScaleY() {
        // Truncates the scale factor to int, so all pixel math below is done in whole pixels.
        return (int) getScale().getScaleY();
    }

    private int getScaleX() {
        return (int) getScale().getScaleX();
    }

    private AffineTransform getScale() {
        if (transform == null) {
            // Falls back to 100 pixels per tile when setScale was never called.
            setScale(100, 100);
        }
        return transform;
    }

    public void drawImage(Image image, Position position) {
        Rectangle tileBounds = getTileBounds(position);
        graphics.drawImage(image, tileBounds.x, tileBounds.y, tileBounds.width, tileBounds.height, null);
    }

    public void drawImageBetween(Image image, Position start, Position end, float tweenPercent) {
        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        // Interpolates between the two tiles' top-left pixels, so start x 200, end x 300 and tween
        // 0.25 give 225; the drawn size stays that of the start tile.
        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        Rectangle between = new Rectangle(x, y, s.width, s.height);
        graphics.drawImage(image, between.x, between.y, between.width, between.height, null);
    }

    public void drawShout(Position start, Position end, ShoutCommand shout, float tweenPercent) {
        if (shout == null)
            return;
        int fontSize = 18;
        int padding = fontSize / 3;
        graphics.setFont(new Font("Arial", Font.BOLD, fontSize));

        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        int height = graphics.getFontMetrics().getHeight();
        int width = graphics.getFontMetrics().stringWidth(shout.message);

        // Centers the text on the tile horizontally; y stays at the tile's top edge.
        x = x + (getScaleX() / 2) - (width / 2);
        // y is the text baseline, so the bubble begins padding above one line height over it and
        // reaches padding below it.
        RoundRectangle2D.Float bubble = new RoundRectangle2D.Float(x - padding, y - height - padding, width + (2 * padding),
                height + (2 * padding), fontSize, fontSize);

        // A translucent near-white fill (alpha 200) goes behind the text, and the color is left
        // black afterward.
        graphics.setColor(new Color(245, 245, 245, 200));
        graphics.fill(bubble);
        graphics.setColor(Color.BLACK);
        graphics.drawString(shout.message, x, y);
    }

    public void drawShrinkingImage(String imageName, Position start, Position end, float tweenPercent) {
        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        // The image starts five tiles wide at tween 0 and shrinks linearly to zero at tween 1, so
        // scale 100 and tween 0.5 give 250 pixels.
        int width = (int) ((5 * getScaleX()) * (1 - tweenPercent));
        int height = (int) ((5 * getScaleY()) * (1 - tweenPercent));

        // Keeps the shrinking image centered on the interpolated tile; in the 250 pixel example x
        // and y shift by -75.
        x += (getScaleX() - width) / 2;
        y += (getScaleY() - height) / 2;

        graphics.drawImage(getImage(imageName), x, y, width, height, null);
    }

    /**
     * Draws an outlined bar half a tile wide with a filled part for completed out of total, then
     * restores the previous color; a total of zero makes the integer division throw.
     */
    public void drawHeathBarBetween(Position start, Position end, int completed, int total, Color color, float tweenPercent) {
        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        Color previousColor = graphics.getColor();

        graphics.setColor(color);
        Rectangle progress = new Rectangle(x, y, completed, 1);
        Rectangle bar = new Rectangle(x, y, total, 1);

        // Scaling is used only for the widths and heights here; x is reset below because it is
        // already in pixels.
        progress = scale(progress);
        bar = scale(bar);

        progress.x = x;
        bar.x = x;

        // With scale 100, completed 3 and total 5, the widths 300 and 500 become 60 and 100, then
        // 30 and 50 after halving, so the fill covers three fifths of a half-tile bar.
        progress.width /= total;
        bar.width /= total;

        progress.width /= 2;
        bar.width /= 2;

        // Shifts both rectangles by a quarter tile to center the bar, using bar.width for both so
        // their left edges line up.
        progress.x += bar.width / 2;
        bar.x += bar.width / 2;

        // The bar sits a tenth of a tile below the top and is a tenth of a tile tall.
        progress.y = y + (getScaleY() / 10);
        bar.y = y + (getScaleY() / 10);

        progress.height /= 10;
        bar.height /= 10;

        graphics.fillRect(progress.x, progress.y, progress.width, progress.height);
        graphics.drawRect(bar.x, bar.y, bar.width, bar.height);
        graphics.setColor(previousColor);
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    public void setScale(int scaleX, int scaleY) {
        AffineTransform newScale = new AffineTransform();
        newScale.scale(scaleX, scaleY);
        this.transform = newScale;
    }

    public void drawRectangle(Rectangle rectangle, Color color) {
        graphics.setColor(color);
        // The rectangle is given in tile units and is scaled before drawing, and the color stays
        // set afterward.
        rectangle = scale(rectangle);
        graphics.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
    }

    private Rectangle scale(Rectangle rectangle) {
        return new Rectangle(rectangle.x * getScaleX(), rectangle.y * getScaleY(), rectangle.width * getScaleX(),
                rectangle.height * getScaleY());
    }

    public Sprite getSprite(String name) {
        return images.getSprite(name);
    }

    /**
     * Mirrors horizontally so that x becomes width minus x; the cast means only a BufferedImage is
     * accepted.
     */
    public Image flip(Image image) {
        AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
        tx.translate(-image.getWidth(null), 0);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        return op.filter((BufferedImage) image, null);
    }

    public void drawTeamShadow(int teamIndex, Position start, Position end, float tweenPercent) {
        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        // The oval is three quarters of a tile wide and a quarter tall, centered horizontally and
        // resting on the tile's bottom edge.
        int width = (int) ((.75) * getScaleX());
        int height = (int) ((.25) * getScaleY());

        x += (getScaleX() - width) / 2;
        y += getScaleY() - height;

        // teamIndex is one-based here, while team colors are looked up zero-based.
        Color teamColor = GameConfiguration.getInstance().getTeamColor(teamIndex - 1);
        Color alphaColor = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), 200);

        graphics.setColor(alphaColor);
        graphics.fillOval(x, y, width, height);
    }

    public void drawTeamSquare(int teamIndex, Position start, Position end, float tweenPercent) {
        Rectangle s = getTileBounds(start);
        Rectangle e = getTileBounds(end);

        int x = (int) (((e.x - s.x) * tweenPercent) + s.x);
        int y = (int) (((e.y - s.y) * tweenPercent) + s.y);

        // Draws a full-width, quarter-height opaque strip along the bottom of the tile.
        int width = getScaleX();
        int height = getScaleY() / 4;

        y += getScaleY() - height;

        Color teamColor = GameConfiguration.getInstance().getTeamColor(teamIndex - 1);
        Color alphaColor = new Color(teamColor.getRed(), teamColor.getGreen(), teamColor.getBlue(), 255);

        graphics.setColor(alphaColor);
        graphics.fillRect(x, y, width, height);
    }
}
