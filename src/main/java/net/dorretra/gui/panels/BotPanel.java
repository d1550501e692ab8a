/*
 * Builds the launcher's bottom strip: a progress bar on top, then a row holding the user button,
 * the server selector and the play button. The play button toggles between start and cancel by
 * swapping which action currentPlayAction points at. Launcher's game callbacks reset that state
 * through onGameStarted and onGameStopped. Call init() after the constructor to add the role-based
 * launch buttons and select the default server.
 */
package net.dorretra.gui.panels;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

import lombok.Getter;

import net.dorretra.LaunchSubversion;
import net.dorretra.Launcher;
import net.dorretra.ServerType;
import net.dorretra.gui.components.HoverableButton;
import net.dorretra.gui.components.ProgressBar2;
import net.dorretra.gui.components.UserButton;
import net.dorretra.gui.icon.Icons;
import net.dorretra.update.UpdateListener;

public class BotPanel extends JPanel {
    public static final int H = 93;
    public static final int W = 1000;
    public static final int BASELINE = 507;


    private final JPanel contentPanel;
    private final List<HoverableButton> selectBtn = new ArrayList<>();
    public final UserButton userButton;
    private final HoverableButton playButton;
    @Getter
    private final ProgressBar2 progressBar;
    Consumer<LaunchSubversion> stopAction;
    Consumer<LaunchSubversion> playAction;
    Consumer<LaunchSubversion> currentPlayAction;
    private final Runnable initAction;

    public BotPanel() {
        this.setPreferredSize(new Dimension(W, H));
        this.setOpaque(false);
        this.setLayout(new BorderLayout());
        // The bar shows download progress while an update runs. With no update it shows full (1)
        // if a game process exists and empty (0) if not.
        progressBar = new ProgressBar2(W, 10, () -> {
            UpdateListener upd = Launcher.getCurrentUpdate();
            Process game = Launcher.getGameProcess();
            float val;
            if (upd != null) {
                val = upd.progress();
            } else val = game == null ? 0F : 1F;
            return val;
        });
        this.add(progressBar, BorderLayout.NORTH);
        contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setBackground(Color.RED);
        contentPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 10));
        this.add(contentPanel, BorderLayout.CENTER);


        HoverableButton skydex = new HoverableButton(Icons.BTN_0);
        playButton = new HoverableButton(Icons.PLAY);
        playButton.setLayout(new BoxLayout(playButton, BoxLayout.Y_AXIS));
        playButton.setDisabledImage(Icons.PLAY_OFF.getImage());
        playButton.setPreferredSize(new Dimension(128, 50));
        playButton.setText("Играть");
        // Calls through currentPlayAction rather than a fixed action, so the same click starts a
        // launch or cancels it, depending on state.
        playButton.addActionListener(e -> {
            currentPlayAction.accept(LaunchSubversion.MAIN);
        });

        this.contentPanel.add(Box.createHorizontalStrut(5));
        userButton = new UserButton();
        this.contentPanel.add(userButton);
        this.contentPanel.add(Box.createHorizontalStrut(110));
        addBtn(skydex, ServerType.SKYDEX);
        this.contentPanel.add(Box.createHorizontalStrut(160));
        this.contentPanel.add(playButton);

        // Starting a launch switches the button to its cancel look and points the next click at
        // stopAction. stopAction is read only when the lambda runs, so its later assignment is in
        // place in time.
        playAction = sv -> {
            playButton.setIcon(Icons.STOP);
            playButton.setText("ОТМЕНА");
            currentPlayAction = stopAction;
            Launcher.checkAndLaunch(sv);
        };

        stopAction = sv -> {
            playButton.setIcon(Icons.PLAY);
            playButton.setText("ИГРАТЬ");
            currentPlayAction = playAction;
            Launcher.stopLaunch();
        };

        currentPlayAction = playAction;

        // Captures the local skydex button, so init() can select it after construction.
        initAction = () -> {
            selectServer(ServerType.SKYDEX, skydex);
        };
    }

    public void init() {
        addTestButton();
        this.initAction.run();
    }

    /**
     * Changes only the text; currentPlayAction stays on stopAction, so the next click still runs
     * the stop path.
     */
    public void onGameStarted() {
        playButton.setText("Закрыть игру");
    }

    public void onGameStopped() {
        playButton.setText("ИГРАТЬ");
        playButton.setIcon(Icons.PLAY);
        currentPlayAction = playAction;
    }

    /**
     * Removes every child first, so repeated calls rebuild the buttons without duplicating them.
     * The extra buttons also go through currentPlayAction, so during a launch they cancel it
     * instead of starting another subversion.
     */
    public void addTestButton() {
        if (playButton == null) return;
        playButton.removeAll();
        JButton button;
        if (Launcher.isTester()) {
            button = new JButton("test");
            button.addActionListener(e -> currentPlayAction.accept(LaunchSubversion.TEST));
            button.setPreferredSize(new Dimension(50, 15));
            playButton.add(button);
            button = new JButton("vanilla");
            button.addActionListener(e -> currentPlayAction.accept(LaunchSubversion.VANILLA));
            button.setPreferredSize(new Dimension(50, 15));
            playButton.add(button);
        }
        if (Launcher.isBuilder()) {
            button = new JButton("build");
            button.addActionListener(e -> currentPlayAction.accept(LaunchSubversion.BUILD));
            button.setPreferredSize(new Dimension(50, 15));
            playButton.add(button);
        }
    }

    private void addBtn(HoverableButton button, ServerType st) {
        this.contentPanel.add(button);
        this.selectBtn.add(button);
        button.setText(st.name);
        button.setFont(st.getLogoFont());
        button.addActionListener(e -> selectServer(st, button));
        button.setPreferredSize(new Dimension(220, 50));
    }

    /**
     * Does nothing if st is already selected. Otherwise it clears the overlay on every other
     * selector button and marks the chosen one. Repaint happens only when the main window exists,
     * since this can run before it is built.
     */
    private void selectServer(ServerType st, HoverableButton button) {
        if (Launcher.getSelectedServer() != st) {
            Launcher.setSelectedServer(st);
            this.selectBtn.forEach(b -> {
                if (b != button) {
                    b.setOverlay(null);
                }
            });
            button.setOverlay(Icons.BTN_0_OVERLAY.getImage());
            if (Launcher.MAIN_WINDOW != null) {
                Launcher.MAIN_WINDOW.repaint();
            }
        }
    }
}
