/*
 * Shows one checkbox for each LaunchAction and makes them behave as a single-choice group. The box
 * for the current setting starts ticked, and each click writes the new choice straight back to the
 * shared Options instance. The panel starts hidden; whatever holds it must show it.
 */
package net.dorretra.gui.panels;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.dorretra.Options;
import net.dorretra.Options.LaunchAction;
import net.dorretra.gui.AbstractWindow;
import net.skds.lib2.awtutils.layouts.HorizontalLayout;
import net.skds.lib2.awtutils.layouts.LayoutMode;
import net.skds.lib2.awtutils.layouts.VerticalLayout;

public class OptionsPanel extends JPanel {

    private final Options ops = Options.getInstance();


    public OptionsPanel() {
        this.setOpaque(false);
        this.setVisible(false);
        this.setLayout(new HorizontalLayout(40, LayoutMode.NONE));
        JPanel comboPanel = getLaunchActionPanel();
        this.add(comboPanel);
    }

    private JPanel getLaunchActionPanel() {
        List<JCheckBox> launchCB = new ArrayList<>();
        JPanel comboPanel = new JPanel();
        comboPanel.setOpaque(false);
        comboPanel.setLayout(new VerticalLayout());

        JLabel comboLabel = new JLabel("  SD Launcher при запуске игры:");
        comboLabel.setFont(AbstractWindow.MAIN_FONT);
        comboLabel.setOpaque(false);
        comboLabel.setForeground(AbstractWindow.TEXT_COLOR);
        comboPanel.add(comboLabel);
        LaunchAction[] launchActions = LaunchAction.values();
        for (int i = 0; i < launchActions.length; i++) {
            JPanel panel = new JPanel();
            panel.setOpaque(false);
            LaunchAction la = launchActions[i];
            JCheckBox cb = new JCheckBox();
            cb.setOpaque(false);
            cb.setSelected(ops.getLaunchAction() == la);
            JLabel label = new JLabel(la.text);
            label.setFont(AbstractWindow.MAIN_FONT_MINI);
            label.setOpaque(false);
            label.setForeground(Color.WHITE);
            panel.add(cb);
            panel.add(label);
            comboPanel.add(panel);
            launchCB.add(cb);
            // Unticks every other box, then re-ticks this one, because a click on a box that is
            // already ticked would otherwise leave nothing selected.
            cb.addActionListener(e -> {
                launchCB.forEach(c -> {
                    if (c != cb) {
                        c.setSelected(false);
                    }
                });
                if (!cb.isSelected()) cb.setSelected(true);
                ops.setLaunchAction(la);
            });
        }
        return comboPanel;
    }
}
