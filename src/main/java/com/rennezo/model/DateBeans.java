/*
 * Serializable pair of date and day strings, both null until set.
 */
package com.rennezo.model;

import java.io.Serializable;

public class DateBeans implements Serializable
{
    public String date,day;
}
