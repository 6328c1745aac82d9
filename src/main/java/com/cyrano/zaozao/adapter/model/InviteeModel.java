/*
 * Plain invitee record with public fields; avatar and avatarUrl are two separate fields.
 */
package com.cyrano.zaozao.adapter.model;

public class InviteeModel {

    public String name;
    public String avatar;
    public String ucid;
    public String avatarUrl;
    public int score;
    public String desc;
}
