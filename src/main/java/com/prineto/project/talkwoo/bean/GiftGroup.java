/*
 * Groups a list of Gift records under a type name, exposed through snake-case getters.
 */
package com.prineto.project.talkwoo.bean;

import java.util.List;

public class GiftGroup
{
    private List<Gift> gift_infos;
    private String type_name;

    public List<Gift> getGift_infos() {
        return gift_infos;
    }

    public String getType_name() {
        return type_name;
    }
}
