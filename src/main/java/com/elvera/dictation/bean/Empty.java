package com.elvera.dictation.bean;

import java.io.Serializable;

/**
 * Empty bean.
 */
public class Empty implements Serializable {
}
