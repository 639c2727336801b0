/*
 * Gives every model class one Serializable base with a fixed version.
 */
package br.com.sollarix.model;

import java.io.Serializable;

/**
 * Common base of the model classes.
 */
public abstract class AbstractEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
