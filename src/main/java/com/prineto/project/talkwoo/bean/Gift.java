/*
 * Serializable gift record holding an id, a name, a points value and a list of background_rgba
 * integers; the fields keep snake-case names while the getters expose them in camel case.
 */
package com.prineto.project.talkwoo.bean;

import java.io.Serializable;
import java.util.List;

public class Gift implements Serializable
{

    private String gift_id;
    private String gift_name;
    private int gift_points;
    private List<Integer> background_rgba;

    public List<Integer> getBackgroundRgba() {
        return background_rgba;
    }

    public String getGiftId() {
        return gift_id;
    }

    public String getGiftName() {
        return gift_name;
    }

    public int getGiftPoints() {
        return gift_points;
    }
}
