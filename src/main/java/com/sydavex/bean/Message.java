/*
 * Serializable row type with no fields; its instances carry no data.
 */
package com.sydavex.bean;

import java.io.Serializable;

/**
 * 消息 (row type of MessageAdapter)
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1L;
}
