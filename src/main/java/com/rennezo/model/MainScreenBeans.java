/*
 * One main-screen entry: an int img_id that defaults to 0, and three strings.
 */
package com.rennezo.model;

public class MainScreenBeans
{
    public int img_id;
    public String type,item_name,ID;
}
