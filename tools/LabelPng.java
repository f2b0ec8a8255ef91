import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Writes a placeholder PNG for an image button: one solid shape with a word on it.
 *
 * usage: java tools/LabelPng.java OUT.png WIDTH HEIGHT RRGGBB WORD [rect|circle]
 */
public class LabelPng {
    /**
     * Optional a[5]: only circle gives an oval; anything else a rounded rectangle.
     */
    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int w = Integer.parseInt(a[1]), h = Integer.parseInt(a[2]);
        Color fill = new Color(Integer.parseInt(a[3], 16));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        if (a.length > 5 && a[5].equals("circle")) {
            g.fillOval(0, 0, w, h);
        } else {
            g.fillRoundRect(0, 0, w, h, 10, 10);
        }
        // Dark text on light fills and white text on dark ones, so the word stays readable.
        double light = 0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue();
        // FFFF00 gives about 226, so black text.
        g.setColor(light > 150 ? Color.BLACK : Color.WHITE);
        int size = h / 2;
        Font font;
        FontMetrics m;
        // Shrinks by one point until the word fits 85% of the width; the smallest size tried is 7.
        do {
            font = new Font("DejaVu Sans", Font.BOLD, size--);
            m = g.getFontMetrics(font);
        } while (m.stringWidth(a[4]) > w * 0.85 && size > 6);
        g.setFont(font);
        // drawString takes the baseline, so the ascent is added to the centered text top.
        g.drawString(a[4], (w - m.stringWidth(a[4])) / 2, (h - m.getHeight()) / 2 + m.getAscent());
        g.dispose();
        ImageIO.write(image, "png", new File(a[0]));
    }
}
