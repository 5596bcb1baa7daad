/*
 * Serializable record of one cancellation reason, with its description and ID.
 */
package com.rennezo.model;

import java.io.Serializable;

public class ReasonsBeans implements Serializable
{
    public String CANCELLATION_REASON,REASON_DESC,ID;
}
