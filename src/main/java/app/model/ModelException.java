/*
 * Unchecked exception that the default setters of OrderSettings throw when an implementation does
 * not override them.
 */
package app.model;

public class ModelException extends RuntimeException { }
