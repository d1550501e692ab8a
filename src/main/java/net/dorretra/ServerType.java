/*
 * Lists the servers the launcher can show, each with a folder, display name, root version, java
 * setting and description lines. The artwork is built in two ways. The description image is
 * pre-rendered for every constant by a Launcher init task registered when the enum class loads, so
 * descriptionCache stays null until that task runs. getBackground builds the window background on
 * first call and reuses it afterwards.
 */
package net.dorretra;

import java.awt.AlphaComposite;
import java.awt.Font;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.List;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import net.dorretra.gui.AbstractWindow;
import net.dorretra.gui.MainWindow;
import net.dorretra.gui.icon.Icons;

@RequiredArgsConstructor
public enum ServerType {

    /**
     * Each description string becomes one rendered line, and the empty string yields a blank line
     * of the same height.
     */
    SKYDEX("skydex", "SkyDex", "base_minecraft", null, List.of(
            "[АЛЬФА-ТЕСТ]",
            "",
            "Сессионный шутер от первого",
            "лица с элементами RPG",
            "прямо в вашем  Minecraft!",
            "Классы, способности,",
            "титаны, множество режимов",
            "Вы уже сможете опробовать",
            "в ближайшее время.",
            "Ждем Вас в игре!"
    ));

    public final String folder;
    public final String name;
    public final String rootVersion;
    public final String java;
    public final List<String> description;

    @Getter
    private BufferedImage descriptionCache;
    private BufferedImage background;

    public Font getLogoFont() {
        return AbstractWindow.LOGO_FONT;
    }


    public BufferedImage getBackground() {
        if (background == null) {
            switch (this) {
                case SKYDEX -> {
                    Image image = Icons.SKYDEX_BACK.getImage();

                    var img = new BufferedImage(MainWindow.WIDTH, MainWindow.HEIGHT, BufferedImage.TYPE_INT_ARGB);
                    var g2d = img.createGraphics();

                    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

                    // The mask goes down first because SRC_IN keeps source pixels only at the
                    // alpha already present in the image.
                    g2d.drawImage(Icons.MASK_MAIN.getImage(), 0, 0, MainWindow.WIDTH, MainWindow.HEIGHT, null);
                    // Draw the background only where the mask is opaque
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, 1f));

                    int wi = image.getWidth(null) / 2;
                    int hi = image.getHeight(null) / 2;

                    // Scales the image to window height, keeping its aspect ratio. For a 2000x1200
                    // image, wi=1000 and hi=600, so w=1000, h=600 and x=(1000-1000)/2=0. Halving
                    // both sides cancels apart from rounding.
                    int w = (wi * MainWindow.HEIGHT) / hi;
                    int h = (hi * MainWindow.HEIGHT) / hi;

                    g2d.drawImage(image, (MainWindow.WIDTH - w) / 2, 0, w, h, null);
                    g2d.dispose();
                    background = img;
                }
            }
        }
        return background;
    }

    static {
        // The task runs only when Launcher executes its init tasks, after this enum has loaded.
        Launcher.addInitTask(() -> {
            for (var s : values()) {
                s.descriptionCache = MainWindow.drawDescription(s);
            }
        });
    }
}
