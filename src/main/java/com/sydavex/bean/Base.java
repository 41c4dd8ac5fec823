package com.sydavex.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {

	private static final long serialVersionUID = 1L;
}
