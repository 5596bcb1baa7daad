/*
 * Plain record of one message; all six strings start null.
 */
package com.rennezo.model;

public class MessageBeans
{
    public String ID,MESSAGE,MESSAGE_FOR,STATUS,created_on_dt,last_updated_dt;
}
