/*
 * Holds a username, money amount and face image, set by the constructor and read through getters.
 */
package net.dorretra;

import java.awt.image.BufferedImage;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class UserInfo {

    private String username;
    private int money;
    private BufferedImage face;

}
