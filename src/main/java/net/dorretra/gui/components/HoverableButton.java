/*
 * An image button that picks its picture from its state (disabled, pressed, hovered or normal),
 * stretches it over the whole component, then draws its text through a replaceable renderer and
 * finally an optional overlay image. The SimpleIcon constructor uses one image for every state,
 * and paint adds a translucent dark or light veil for pressed and hovered; the HoverableIcon
 * constructor takes a separate image per state. The action listener sets pressed, and an SKDSTimer
 * task clears it 100 ms later and repaints. All drawing happens in paint before super.paint, and
 * paintComponent is emptied so the standard button face is never drawn.
 */
package net.dorretra.gui.components;

import static net.dorretra.gui.AbstractWindow.MAIN_FONT;
import static net.dorretra.gui.AbstractWindow.TRANSPARENT;
import static net.dorretra.gui.AbstractWindow.drawText;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.JButton;

import lombok.Getter;
import lombok.Setter;

import net.dorretra.gui.AbstractWindow.TextAlignment;
import net.dorretra.gui.icon.HoverableIcon;
import net.dorretra.gui.icon.SimpleIcon;
import net.skds.lib2.utils.SKDSTimer;

public class HoverableButton extends JButton {
    @Setter
    private Image disabledImage;
    private Image image, pressedImage, hoveredImage;
    private final boolean smooth;
    /**
     * Fixed by the constructor: setIcon(HoverableIcon) on a button built from a SimpleIcon still
     * gets the veils.
     */
    private final boolean monoImage;
    @Getter
    private boolean hovered;
    /**
     * True from an action event until the timer task about 100 ms later clears it.
     */
    private boolean pressed;
    @Setter
    private boolean pressAble = true;
    @Setter
    private Font font = MAIN_FONT;
    private Image overlay = null;
    /**
     * The default centres getText() at (width / 2, height / 2 - 6) with this class's font, reading
     * the text at paint time, so setText shows up on the next repaint.
     */
    @Setter
    private Consumer<Graphics2D> textRenderer = g2d -> drawText(g2d, this.getText(),
            this.getWidth() / 2, this.getHeight() / 2 - 6, TextAlignment.CC, font);

    public HoverableButton(SimpleIcon icon) {
        super();
        this.monoImage = true;
        this.smooth = icon.isSmooth();
        this.image = icon.getImage();
        this.pressedImage = image;
        this.hoveredImage = image;
        this.setBackground(TRANSPARENT);
        this.setBorder(null);
        this.setOpaque(false);
        this.addActionListener(e -> {
            // Unlike the other constructor, this listener neither checks pressAble nor repaints
            // before scheduling the reset.
            this.pressed = true;
            SKDSTimer.scheduleTask(() -> {
                this.pressed = false;
                this.repaint();
            }, 100);
        });

        // Only the flag changes here; the hovered picture appears on the next repaint.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
            }
        });
    }

    public HoverableButton(HoverableIcon icon) {
        super();
        this.monoImage = false;
        this.smooth = icon.isSmooth();
        this.image = icon.getImage();
        this.pressedImage = icon.getPressedImage();
        this.hoveredImage = icon.getHoveredImage();
        this.setBackground(TRANSPARENT);
        this.setBorder(null);
        this.setOpaque(false);
        this.addActionListener(e -> {
            if (pressAble) {
                this.pressed = true;

                this.repaint();
                SKDSTimer.scheduleTask(() -> {
                    this.pressed = false;
                    this.repaint();
                }, 100);
            }
        });

        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                hovered = true;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                hovered = false;
            }
        });
    }

    /**
     * Replaces the three state images; smooth and monoImage keep the values from the constructor.
     */
    public void setIcon(HoverableIcon icon) {
        this.image = icon.getImage();
        this.pressedImage = icon.getPressedImage();
        this.hoveredImage = icon.getHoveredImage();
        this.repaint();
    }

    public void setIcon(SimpleIcon icon) {
        this.image = icon.getImage();
        this.pressedImage = icon.getImage();
        this.hoveredImage = icon.getImage();
        this.repaint();
    }

    /**
     * Drawn last, above the text; passing null removes it.
     */
    public void setOverlay(Image image) {
        this.overlay = image;
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // paint component's background if needed
        Color back = getBackground();
        // Both constructors set TRANSPARENT; any other background set later fills the whole
        // rectangle under the image.
        if (back != null) {
            g.setColor(back);
            g.fillRect(0, 0, getWidth(), getHeight());
        }


        if (smooth) {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        }

        Image current;

        // Priority order: disabled image (only if one is set), pressed (only when pressAble),
        // hovered, normal. A disabled button without a disabledImage still shows its hovered image
        // when hovered.
        if (!this.isEnabled() && this.disabledImage != null) {
            current = this.disabledImage;
        } else if (pressed && pressAble) {
            current = this.pressedImage;
        } else if (hovered) {
            current = this.hoveredImage;
        } else {
            current = this.image;
        }


        // Stretched to the component size, ignoring the image's aspect ratio.
        g2d.drawImage(current, 0, 0, getWidth(), getHeight(), null);


        // Single-image icons get a veil: 20% black while pressed, 10% white while hovered, with
        // pressed taking precedence.
        if (monoImage) {
            if (pressed && pressAble) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f));
                g2d.setColor(Color.BLACK);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            } else if (hovered) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
                g2d.setColor(Color.WHITE);
                g2d.fillRect(0, 0, getWidth(), getHeight());
            }
            // From here on, text, overlay and children of single-image buttons are drawn with
            // SrcAtop instead of the default SrcOver; HoverableIcon buttons keep the composite
            // they received.
            g2d.setComposite(AlphaComposite.SrcAtop);
        }

        // Drawn after the veil so the text is not darkened or lightened by it.
        textRenderer.accept(g2d);

        current = overlay;
        if (current != null) {
            g2d.drawImage(current, 0, 0, getWidth(), getHeight(), null);
        }
        // Runs the empty paintComponent, the null border and any children.
        super.paint(g);
    }

    /**
     * Left empty so the button's UI delegate does not paint its standard face and text over the
     * custom drawing.
     */
    @Override
    protected void paintComponent(Graphics g) {

    }
}
